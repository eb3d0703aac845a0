/*
 * Plays the import/export service against the app: asks what can be exported, exports the service
 * settings into files, then feeds back an edited copy and checks the preferences it imports.
 * Answers to requests arrive at once on the "_ANS" actions. Exported items and import results come
 * later, so the test waits for them with Panel.await. The second test checks that requests outside
 * the app's settings are answered with exist false.
 */
package jp.co.velralio.advop.remotesupport;

import static jp.co.velralio.advop.remotesupport.Panel.*;
import static org.junit.Assert.*;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jp.co.velralio.advop.remotesupport.importexport.ImExportManager;
import jp.co.velralio.advop.remotesupport.importexport.ImExportManager.REQUEST;
import jp.co.velralio.advop.remotesupport.importexport.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The import/export service asks for the settings and gives them back. */
@RunWith(RobolectricTestRunner.class)
public class ImExportTest {

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The latest answer to the request, so repeated requests see their own reply.
     */
    static Intent answer(String request) {
        List<Intent> answers = sent(request + ImExportManager.ANSWER.SUFFIX);
        return answers.get(answers.size() - 1);
    }

    @Test
    public void exportAndImportTheServiceSettings() throws Exception {
        // The exported values are known: availability true and boot method "0".
        Preferences.SERVICE_AVAILABILITY.setValue(Boolean.class, true);
        Preferences.BOOT_METHOD.setValue(String.class, "0");
        File dir = app().getFilesDir();

        send(REQUEST.EXPORTABLE, "target", "SERVICE", "secret", false, "unique", false, "item", "NONRESOURCE");
        assertTrue(answer(REQUEST.EXPORTABLE).getBooleanExtra("exist", false));
        // The SERVICE target with NONRESOURCE items covers two settings, under module id
        // "remotesupport:806".
        assertEquals(2, answer(REQUEST.EXPORTABLE).getIntExtra("numItems", 0));
        assertEquals("remotesupport:806", answer(REQUEST.EXPORTABLE).getStringExtra("mId"));

        send(REQUEST.EXPORT, "target", "SERVICE", "secret", false, "unique", false, "item", "NONRESOURCE");
        assertEquals(2, answer(REQUEST.EXPORT).getIntExtra("numItems", 0));
        // The export result arrives asynchronously, so the looper is run for up to 10 s until it
        // is sent.
        await("the exported item", 10000, () -> !sent(ImExportManager.EXPORT_ITEM_RES.ACTION).isEmpty());
        Intent item = sent(ImExportManager.EXPORT_ITEM_RES.ACTION).get(0);
        File csv = new File(dir, "export.csv");
        assertEquals(csv.getPath(), item.getStringExtra("exportFile"));
        assertEquals(new File(dir, "export_result.csv").getPath(), item.getStringExtra("resultFile"));
        String availabilityFile = new File(dir, Preferences.SERVICE_AVAILABILITY.KEY).getPath();
        // Each CSV row holds six quoted fields, ending with the path of a file that holds the
        // value, and ends in CRLF.
        assertTrue(read(csv).contains("\"80600001\",\"0\",\"0\",\"1\",\"remotesupport_service_availability\",\""
                + availabilityFile + "\"\r\n"));
        assertEquals("true", read(new File(availabilityFile)));
        assertEquals("0", read(new File(dir, Preferences.BOOT_METHOD.KEY)));
        // The result file lists each exported key with status "0".
        assertTrue(read(new File(dir, "export_result.csv")).contains("\"80600002\",\"0\",\"remotesupport_boot_method\""));

        // the service gives back an edited copy; the destination is not importable and stays
        File edited = new File(dir, "edited");
        edited.mkdirs();
        write(new File(edited, "availability"), "false");
        write(new File(edited, "method"), "1");
        write(new File(edited, "dest"), "korea");
        File in = new File(edited, "import.csv");
        // The third row's key is not one of this module's two settings; only the first two may be
        // imported.
        write(in, "\"80600001\",\"0\",\"0\",\"1\",\"remotesupport_service_availability\",\"" + edited + "/availability\"\r\n"
                + "\"80600002\",\"0\",\"0\",\"1\",\"remotesupport_boot_method\",\"" + edited + "/method\"\r\n"
                + "\"80600003\",\"0\",\"0\",\"1\",\"remoteoperation_destination\",\"" + edited + "/dest\"\r\n");
        send(REQUEST.IMPORT, "filePath", in.getPath(), "secret", false, "unique", false, "item", "NONRESOURCE");
        await("the import response", 10000, () -> !sent(ImExportManager.IMPORT_RES.ACTION).isEmpty());
        // The item notice counts the two importable rows.
        assertEquals(2, sent("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES").get(0)
                .getIntExtra("totalNum", 0));
        Intent response = sent(ImExportManager.IMPORT_RES.ACTION).get(0);
        assertEquals(2, response.getIntExtra("count", 0));
        assertEquals(new File(dir, "import_result.csv").getPath(), response.getStringExtra("resultFile"));
        assertFalse(Preferences.SERVICE_AVAILABILITY.getValue(Boolean.class));
        assertEquals("1", Preferences.BOOT_METHOD.getValue(String.class));
        assertEquals("unknown", Preferences.DEST.getValueAsString());
        // The result file has one line per imported row, two in all.
        assertEquals(2, read(new File(dir, "import_result.csv")).split("\n").length);
        // An import request gets no "_ANS" answer; results arrive only on IMPORT_RES.
        assertTrue(sent(REQUEST.IMPORT + ImExportManager.ANSWER.SUFFIX).isEmpty());

        // a row without its value file fails the import: nothing is reported as imported
        write(in, "\"80600002\",\"0\",\"0\",\"1\",\"remotesupport_boot_method\"\r\n");
        send(REQUEST.IMPORT, "filePath", in.getPath(), "secret", false, "unique", false, "item", "NONRESOURCE");
        // Waits for a second IMPORT_RES; its count is 0, the result file is empty, and boot method
        // keeps the earlier "1".
        await("the failed import's response", 10000, () -> sent(ImExportManager.IMPORT_RES.ACTION).size() > 1);
        assertEquals(0, sent(ImExportManager.IMPORT_RES.ACTION).get(1).getIntExtra("count", -1));
        assertEquals("", read(new File(dir, "import_result.csv")));
        assertEquals("1", Preferences.BOOT_METHOD.getValue(String.class));
    }

    @Test
    public void requestsThatMatchNothingAnswerNothing() {
        // The USER target and RESOURCE items match nothing in the app, so both answers say exist
        // false.
        send(REQUEST.EXPORTABLE, "target", "USER", "item", "NONRESOURCE");
        assertFalse(answer(REQUEST.EXPORTABLE).getBooleanExtra("exist", true));
        send(REQUEST.IMPORTABLE, "item", "RESOURCE");
        assertFalse(answer(REQUEST.IMPORTABLE).getBooleanExtra("exist", true));
    }
}
