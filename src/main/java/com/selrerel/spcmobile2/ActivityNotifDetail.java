/*
 * Shows one notification passed in the notification Intent extra: its type in brackets, its title,
 * and its description rendered as HTML in a WebView. The delete button removes the row with the
 * same id from the notification table through the Notification helper, tells FragmentNotif's
 * static listener when one is set, and closes the screen.
 */
package com.selrerel.spcmobile2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.selrerel.spcmobile2.model.singleton.Notification;

public class ActivityNotifDetail extends AppCompatActivity implements View.OnClickListener{

    private TextView _typeTextView;
    private TextView _titleTextView;
    private WebView _contentWebView;
    Button _nDelete;
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The extra is required; without it notif is null and reading notif.id fails.
        Notification notif = getIntent().getParcelableExtra("notification");
        id = notif.id;

        _typeTextView = (TextView)findViewById(R.id.notif_det_type);
        _typeTextView.setText("["+notif.type+"]");
        _titleTextView = (TextView)findViewById(R.id.notif_det_title);
        _titleTextView.setText(notif.title);

        _contentWebView = (WebView) findViewById(R.id.notif_det_view);
        _contentWebView.setVerticalScrollBarEnabled(true);
        _contentWebView.loadData(notif.description,"text/html","UTF-8");

        _nDelete = (Button) findViewById(R.id.notif_delete);
        _nDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notif_delete){
            Notification  nSqlite = new Notification(this);
            SQLiteDatabase db = nSqlite.getReadableDatabase();
            // id is the int kept from onCreate, so the clause is a plain number such as id=7; a
            // missing row deletes nothing.
            db.delete("notification","id="+id,null);
            db.close();
            // The listener is static and is null when no list has registered one.
            if (FragmentNotif.listener != null){
                FragmentNotif.listener.delete();
            }
            finish();
        }
    }
}
