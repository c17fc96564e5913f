// Stand-in for ShortcutBadger (me.leolin.shortcutbadger): the served versions lack with(ctx).count/remove, and a
// launcher icon badge belongs to the device. It keeps the app's badge count.
package me.leolin.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {

    private static int sCount;

    private ShortcutBadger() {
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger();
    }

    public void count(int count) {
        // Only stored; the real one badges the launcher icon.
        sCount = count;
    }

    public void remove() {
        sCount = 0;
    }

    /** The count the badge shows now; 0 shows none. */
    public int getCount() {
        return sCount;
    }
}
