package biz.fenmelio.app.vbs;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * Base of every screen with the support action bar. It keeps the options menu, so the refresh item
 * that the fragments add can be swapped for a progress view later.
 */
public class OneStopBaseActivity extends AppCompatActivity {

    protected Menu optionsMenu;

    /**
     * The id of the content container that screens without a layout of their own add their fragment
     * to.
     */
    protected int getContentViewCompat() {
        return android.R.id.content;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
}
