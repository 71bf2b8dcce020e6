/*
 * Shows a title-less dialog listing Thai and English. Tapping a row saves a locale under
 * "lang_locale" in the Config.PREF_NAME preferences and starts MainPanelActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The close button only dismisses the dialog.
 */
package com.braviren.trueyoga.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.LanguageAdapter;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;

public class LanguageDialog extends Dialog {
    private ListView lv_language;
    private TextView tv_language;
    private LanguageAdapter mArrayAdapter;
    private ArrayList<String> mNameList;
    private Context mcontext;
    private Button btnClose;
    public LanguageDialog(Context context){
        super(context);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        mcontext = context;
        lv_language = (ListView) findViewById(R.id.lv_language);
        tv_language = (TextView)findViewById(R.id.tv_language);
        btnClose = (Button)this.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The order matters: the click handler maps position 0 to "th_TH" and any other position
        // to "en".
        mNameList = new ArrayList<String>();
        mNameList.add("Thai");
        mNameList.add("English");

        mArrayAdapter = new LanguageAdapter(context, mNameList);
        lv_language.setAdapter(mArrayAdapter);
        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences sp = mcontext.getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("lang_locale", (position==0)?"th_TH":"en");
                // commit writes synchronously, so the activity started next reads the new locale.
                editor.commit();
                Intent intent = new Intent(mcontext,MainPanelActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainPanelActivity in the
                // task; the dialog itself is not dismissed here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mcontext.startActivity(intent);
            }
        });
    }
}
