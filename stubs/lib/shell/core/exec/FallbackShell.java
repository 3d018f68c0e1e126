// Stand-in for the shell library's plain shell: runs the command with "sh -c" and returns its
// output lines, or null when it can't start.
package lib.shell.core.exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FallbackShell {

    public static List<String> run(String command) {
        return lines("sh", "-c", command);
    }

    static List<String> lines(String... command) {
        try {
            Process process = new ProcessBuilder(command).start();
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            process.waitFor();
            return lines;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        }
    }
}
