// Stand-in for the bundled file manager's browsing screen (not served): lists the names of the files in the folder given as the intent's data.
package net.micode.fileexplorer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerTabActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<String>();
        Uri data = getIntent().getData();
        if (data != null) {
            File[] files = new File(data.getPath()).listFiles();
            if (files != null) {
                for (File file : files) {
                    names.add(file.getName());
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
