/*
 * Shows the main layout and starts BackChangerActivity from the startBtn click; since onClick does
 * not call finish, this screen stays under the editor.
 */
package com.evverex.fire.photos.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Home screen: its one button opens the frame editor. */
public class MainActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        findViewById(R.id.startBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, BackChangerActivity.class));
    }
}
