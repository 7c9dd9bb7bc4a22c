/*
 * Deprecated abstract holder for one value of a generic type. It can report that type at runtime
 * through the type argument a concrete subclass gives.
 */
package fusion.mj.communal.bean;

import java.lang.reflect.ParameterizedType;

@Deprecated
public abstract class TypedHolder<Result> {
	Result value;

	public void setValue(Result result) {
		value = result;
	}

	public Result getValue() {
		return value;
	}

	// Reads the type argument given by the concrete subclass.
	@SuppressWarnings("unchecked")
	public Class getResultType() {
		// Works only when the class directly extends TypedHolder with a concrete type argument.
		// For example, class X extends TypedHolder<String> gives String.class, while a raw
		// subclass makes the ParameterizedType cast throw.
		return (Class<Result>) ((ParameterizedType) (getClass()
				.getGenericSuperclass())).getActualTypeArguments()[0];
	}
}
