package com.galridex.moepuzzle4;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity whose onCreate sets no content.
 */
public class SwapPuzzle4 extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	} // onCreate( )

} // class SwapPuzzle4
