/*
 * Packs a reminder's type and id into a new Bundle under the keys "type" and "id".
 */
package com.rentadex.android.medhelper.bundle;

import android.os.Bundle;

public class Bundler {


    public static Bundle getReminderTag(int type, String reminderId) {
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("id", reminderId);

        return b;
    }

}
