/*
 * Launches main visibly on a 360x640dp xhdpi screen with native graphics, then saves a PNG of the
 * whole window and prints the title, the latest toast and every shown non-empty text. It is meant
 * to be read by a person, since nothing is asserted.
 */
package me.MelteNex.BaZi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (not part of the test suite; asserts nothing):
 * mvn -q test -Dtest=StartApp
 * writes target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// visible() attaches the window and lays it out, so the decor view has a real width and
		// height for the bitmap.
		Activity a = Robolectric.buildActivity(main.class).setup().visible().get();
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The decor view is drawn into the bitmap through a Canvas, which captures the screen as
		// it would look on a device.
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("标题: " + a.getTitle());
		System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
		Print(root);
		System.out.println("截图: target/start.png");
	}

	/**
	 * Walks the view tree depth-first and prints only TextViews that are shown and have text, in
	 * layout order.
	 */
	private static void Print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Print(((ViewGroup) v).getChildAt(i));
	}
}
