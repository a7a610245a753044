package com.melnetec.KhClient.widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melnetec.KhClient.R;
import com.melnetec.KhClient.version.BaseDialog;

import java.util.ArrayList;

/**
 * A dialog that lists the given menu texts; a tap on one goes to the listener, which decides
 * whether to dismiss.
 */
public class MenuDialog extends BaseDialog {

    public MenuDialog(Context context, int theme, ArrayList<String> menuTexts, AdapterView.OnItemClickListener listener) {
        super(context, theme, R.layout.dialog_menu);
        ListView menuLv = findViewById(R.id.menu_lv);
        menuLv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, menuTexts));
        menuLv.setOnItemClickListener(listener);
    }
}
