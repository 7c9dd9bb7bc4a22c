/*
 * Caps an EditText's content at maxLength chars by trimming each insertion to the room that is
 * left, and shows an optional toast once no room remains.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

public class MaxLengthFilter implements InputFilter {

    private final int maxLength;
    private Context context;
    private String message;

    public MaxLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setToastMessage(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Room left after the replaced range is removed. For example, with max 10, current length
        // 8 and 2 chars being replaced, keep = 10 - (8 - 2) = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep <= 0) {

            if (context != null && message != null && !TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            return "";

        } else if (keep >= end - start) {
            // Returning null tells the framework to accept source unchanged.
            return null; // keep original
        } else {
            keep += start;
            // Drops a trailing high surrogate so an emoji pair is never split. If that leaves
            // nothing, the insertion is rejected with no toast.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }


}
