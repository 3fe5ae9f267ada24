/*
 * Supplies the three lobby pages: index 0 the contacts, 1 the online users, and any other index
 * the requests.
 */
package velnotor.app.velnotor_game.db;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import velnotor.app.velnotor_game.Contactlist;
import velnotor.app.velnotor_game.OnlineUsersListviewActivity;
import velnotor.app.velnotor_game.RequestFragment;

// The pages of the two-player lobby, in the order of its tabs.
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
        case 0:
            return new Contactlist();
        case 1:
            return new OnlineUsersListviewActivity();
        default:
            return new RequestFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases of getItem.
        return 3;
    }
}
