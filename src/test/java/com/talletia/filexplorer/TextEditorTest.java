/*
 * Opens TextEditor on a temporary file whose path is passed in EXTRA_TEXT. The test checks the
 * text shown, then edits it, saves through the IDM_SAVE menu item and reads the file back.
 */
package com.talletia.filexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talletia.heartyservice.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextEditorTest {
    /**
     * The folder and note.txt are deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheFileAndSavesTheEditedText() throws Exception {
        File file = tmp.newFile("note.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditor.class)
                .putExtra(Intent.EXTRA_TEXT, file.getPath());
        TextEditor editor = Robolectric.buildActivity(TextEditor.class, intent).setup().get();
        EditText text = editor.findViewById(R.id.editText);
        // The file holds "abc" with no line break, yet the editor shows "abc\n": each line read
        // gets a newline appended.
        assertEquals("abc\n", text.getText().toString());

        text.setText("new text");
        // Clicking the menu item by its id runs the same path as the user choosing Save.
        shadowOf(editor).clickMenuItem(TextEditor.IDM_SAVE);

        // The save writes the edited text exactly, without the newline that was added when
        // loading.
        assertEquals("new text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
