/*
 * Stand-in for Oracle's SQLJ translator, which turns SQLJ source (Java with embedded #sql
 * clauses) into Java source. This one translates SQLJ source without #sql clauses, which is Java
 * as it stands, and reports a #sql clause as one it cannot translate.
 */
package sqlj;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class Translator {
  /**
   * Writes the Java source of the SQLJ file into dir (beside the file when dir is null) and
   * returns the file written.
   */
  public static File translate(File sqlj, String dir) throws IOException {
    List<String> lines = Files.readAllLines(sqlj.toPath());
    for (int i = 0; i < lines.size(); i++)
      if (lines.get(i).trim().startsWith("#sql"))
        throw new IOException(sqlj + ":" + (i + 1) + ": this SQLJ translator does not translate #sql clauses");
    String name = sqlj.getName();
    File java = new File(dir == null ? sqlj.getAbsoluteFile().getParent() : dir,
                         name.substring(0, name.length() - ".sqlj".length()) + ".java");
    java.getParentFile().mkdirs();
    Files.write(java.toPath(), lines);
    return java;
  }
}
