/*
 * Checks the session files of the log folder and MLATraceWriter's rollover across its numbered
 * files.
 */
package DraveFen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The session files of the log folder and the rotating trace writer. */
class TracingTest {

  @Test
  void sessionFilesAreWrittenReadAndDeletedInTheLogFolderOnly() throws Exception {
    DraveFen_2 mla = new DraveFen_2();
    mla.init("files");
    mla.WriteLog("MLALog", "session files test");
    mla.SessionLog("session.txt", "first");
    mla.SessionLog("session.txt", "second");
    assertTrue(mla.fileExists("session.txt"));
    // A second SessionLog replaces the first text rather than adding to it.
    assertEquals("second", mla.GetSessionFileInfo("session.txt"));
    mla.deleteFile("session.txt");
    assertFalse(mla.fileExists("session.txt"));

    // The debug file exists, but a name climbing out of the log folder with ".." is neither found
    // nor read.
    assertTrue(new File("C:\\CiscoWebs\\MLA\\debug", "MLADebug01.log").exists());
    assertFalse(mla.fileExists("../C:\\CiscoWebs\\MLA\\debug/MLADebug01.log"));
    assertEquals("", mla.GetSessionFileInfo("../C:\\CiscoWebs\\MLA\\debug/MLADebug01.log"));
  }

  @Test
  void theWriterRollsOverAndComesBackToTheFirstFile(@TempDir Path dir) throws Exception {
    // Ten 1000-character lines keep file 1 current, and the eleventh is expected to move to file
    // 2; eleven more fill that and wrap back to file 1.
    MLATraceWriter writer = new MLATraceWriter(dir.toString(), null, "trace", "log", 2, 10 * 1024, true);
    String line = "x".repeat(1000);
    for (int i = 0; i < 10; i++) {
      writer.println(line, 1);
    }
    assertEquals(1, writer.getCurrentFile());
    writer.println(line, 1);
    assertEquals(2, writer.getCurrentFile());
    for (int i = 0; i < 11; i++) {
      writer.println(line, 1);
    }
    assertEquals(1, writer.getCurrentFile());
    writer.println("last", 1);
    writer.close();

    File first = dir.resolve("trace1.log").toFile();
    assertTrue(dir.resolve("trace2.log").toFile().length() > 10 * 1024);
    // On coming back, file 1 is emptied, so it holds little more than "last" while file 2 keeps
    // over 10 KiB.
    assertTrue(first.length() < 100, "the first file starts anew");
  }
}
