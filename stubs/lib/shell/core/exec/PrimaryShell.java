// Stand-in for the shell library's root shell: runs the command with "su -c" and returns its
// output lines, or null when it can't start.
package lib.shell.core.exec;

import java.util.List;

public class PrimaryShell {

    public static List<String> run(String command) {
        return FallbackShell.lines("su", "-c", command);
    }
}
