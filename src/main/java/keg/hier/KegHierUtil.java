/*
 * Builds KegHier frames from a file or from text already in memory, and reads a text file into one
 * string for the second route.
 */
package keg.hier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class KegHierUtil {

    public static IKegHierFrame getView(File file) {
        return (IKegHierFrame) new KegHier(file).getFrame();
    }

    public static IKegHierFrame getView(String lines, String name) {
        return (IKegHierFrame) new KegHier(lines, name).getFrame();
    }

    /**
     * Opens the same file twice, once as a file and once as text read by file2lines.
     */
    public static void main(String[] args) {
        File file = new File("files/KO");
        IKegHierFrame frame = getView(file);

        String str = file2lines(file);
        frame = getView(str, "STRING");

    }

    /**
     * Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n". On a read error the
     * stack trace is printed and the text read so far is returned, which is empty if the file
     * could not be opened.
     */
    public static String file2lines(File file) {
        StringBuffer sb = new StringBuffer();
        String s = null;
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(file));
            while ((s = r.readLine()) != null) {
                sb.append(s + "\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

}
