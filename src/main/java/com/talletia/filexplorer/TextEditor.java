/*
 * Shows a text file in an editable field and writes the field back to that same file when Save is
 * chosen from the options menu. The path is read once in onCreate, and the resulting File is kept
 * so the save handler writes to the same place. Read and write errors are shown as long toasts
 * instead of being thrown.
 */
package com.talletia.filexplorer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.heartyservice.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/*
 * intent all should put the filename string as extra!
 * */
public class TextEditor extends Activity
{
	private String FILENAME;
	private EditText myEdit;

	// Menu item ids
	public static final int IDM_OPEN = 101;
	public static final int IDM_SAVE = 102;

	private File openedTxtFile ;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.file_text_editor);

		myEdit = (EditText) findViewById(R.id.editText);

		Bundle bundle = getIntent().getExtras();

		// The launching intent must carry the full path under Intent.EXTRA_TEXT, and the file is
		// loaded into the editor right away.
		FILENAME = bundle.getString(Intent.EXTRA_TEXT); // 获取Bundle中的数据，注意类型和key
		openedTxtFile = new File(FILENAME);
		openFile(openedTxtFile);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
	       menu.add(0, IDM_SAVE, 0, "Save")  
	            .setIcon(android.R.drawable.ic_menu_save);  
	      
	       return super.onCreateOptionsMenu(menu);  
	} 
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
	       boolean result = false;  
	        
	       switch (item.getItemId()) {  
		       // Returns true only for Save, telling the framework the selection was handled;
		       // every other id returns false.
		       case IDM_SAVE:  
		          saveFile(openedTxtFile);  
		          result = true;  
		          break;
	       default:  
	            break;  
	       }  
	       return result;  
	}

	public void openFile(File fileName)
	{
		try
		{
			InputStream inStream = new FileInputStream(fileName);
			if (inStream != null)
			{
				InputStreamReader sr = new InputStreamReader(inStream);
				BufferedReader reader = new BufferedReader(sr);
				StringBuffer buffer = new StringBuffer();
				String line;

				while ((line = reader.readLine()) != null)
				{
					// readLine drops line endings, so each line gets a \n back; a file whose last
					// line lacks one gains it, and \r\n endings become \n.
					buffer.append(line + "\n");
				}
				inStream.close();
				myEdit.setText(buffer.toString());
			}

		} catch (Throwable t)
		{
			Toast.makeText(getApplicationContext(),
					"Exception: " + t.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	private void saveFile(File editedFileToSave){
		OutputStream outStream = null;
		OutputStreamWriter sw = null;
		try
		{
			// Opening a FileOutputStream truncates the file, so the editor's whole text replaces
			// the old contents.
			outStream = new FileOutputStream(editedFileToSave);
			sw = new OutputStreamWriter(outStream);
			sw.write(myEdit.getText().toString());
		} catch (Throwable t)
		{
			Toast.makeText(getApplicationContext(),
					"Exception: " + t.toString(), Toast.LENGTH_LONG).show();
		}finally{
			// The writer is closed before the stream so its buffered characters are flushed into
			// the file.
			if(sw!=null){
				try{
					sw.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(outStream!=null){
				try{
					outStream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
}
