package com.galridex.moepuzzle4;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity whose onCreate neither calls super nor sets any content.
 */
public class SwapPuzzle4 extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	} // onCreate( )

} // class SwapPuzzle4
