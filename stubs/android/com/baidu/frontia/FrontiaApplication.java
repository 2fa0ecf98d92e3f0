// Stand-in for the push/cloud SDK's application base class (not served by any registry):
// the app's Application extends it; here it is a plain android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
