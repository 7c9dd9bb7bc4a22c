/*
 * Lets a loaded module hold the class name it was created from.
 */
package fusion.mj.means.module;

/**
* @Description: module 身份认证
*/
public interface ModuleIdentity {

    void setModuleName(String name);

    String getModuleName();
}
