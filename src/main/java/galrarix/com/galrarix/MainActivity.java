/*
 * Starts the app by initialising the web engine on the activity's view and then loading the
 * application description from a remote XML file.
 */
package galrarix.com.galrarix;

import android.os.Bundle;

import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.webkit.pub.core.MOMLWebKit;

public class MainActivity extends MOMLFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MOMLWebKit.init(getMomlView());
		// applicationInfo.xml address
		String path = "https://apps.example/GalraRix/applicationInfo.xml";
		loadApplication(path);
	}

}
