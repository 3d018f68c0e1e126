/*
 * Runs a command through Runtime.exec and returns its standard output as one string, with a
 * newline after each line. The process and its reader live in static fields that startProcess sets
 * before execute reads from them and closeProcess closes them.
 */
package me.belvaro.diskinfo.source;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandExecutor {

    private static Process process;
    private static BufferedReader reader;

    /**
     * Runs given command and returns its standard output.
     */
    public static String execute(String command) {
        StringBuilder outputBuffer = new StringBuilder();

        try {
            // Run command.
            startProcess(command);

            String line;

            // Output is read to the end before waitFor, so the child never stalls on a full output
            // pipe.
            while ((line = reader.readLine()) != null) {
                outputBuffer.append(line).append("\n");
            }

            // Close process.
            closeProcess();

        } catch (Exception ex) {
            // On any failure the error is logged and the output gathered so far is returned, which
            // may be empty.
            Log.e("CommandsExecutor", "Failed to execute: " + command + ". Exception: " + ex.getMessage());
        }

        return outputBuffer.toString();
    }

    private static void closeProcess() throws IOException, InterruptedException {
        reader.close();
        process.waitFor();
    }

    private static void startProcess(String command) throws IOException {
        process = Runtime.getRuntime().exec(command);
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    }
}
