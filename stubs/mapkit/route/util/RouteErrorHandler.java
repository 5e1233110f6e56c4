/* Stand-in for the route-overlay helper's RouteErrorHandler: tells the user a route search failed, with its error code. */
package mapkit.route.util;

import android.content.Context;
import android.widget.Toast;

public class RouteErrorHandler {
    public static void showError(Context context, int errCode) {
        Toast.makeText(context, "路线规划失败，错误码：" + errCode, Toast.LENGTH_LONG).show();
    }
}
