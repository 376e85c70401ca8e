/* Stand-in for the host framework's share record: only the fields that the Yixin plug-in fills. */
package cn.sharesdk.framework.a.b;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class f {
	public static class a {
		/** text */
		public String b;
		/** urls */
		public ArrayList<String> c = new ArrayList<>();
		/** image urls */
		public ArrayList<String> d = new ArrayList<>();
		/** image paths */
		public ArrayList<String> e = new ArrayList<>();
		public ArrayList<Bitmap> f = new ArrayList<>();
		public HashMap<String, Object> g;
	}
}
