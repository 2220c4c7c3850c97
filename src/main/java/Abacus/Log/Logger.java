/*
 * Static, process-wide logging: messages go either to standard output, gated by the LogLevel
 * threshold, or to one optional log file held in the shared logFile/output pair. initLogFile opens
 * the file after closing any earlier one, and the write helpers append one line each and flush.
 * closeLogFile releases the file, and file writes are silently skipped while no file is open.
 */
package Abacus.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class Logger {

    public static File logFile = null;
    public static Writer output = null;

    Logger() {
    }

    public static void logtoSystem(String s) {
        try {
            System.out.println(s);
        } catch (Exception eError) {
            eError.printStackTrace();
        }
    }

    public static String getLineSeperator() {
        String s = "\n";
        return s;
    }

    public static void initLogFile(String logfilepath) {
        // Closing first means a repeated call never leaves an earlier writer open, so an empty
        // path just closes the current file and turns file logging off.
        closeLogFile();
        try {
            String sFile = logfilepath;
            if ("".equals(sFile)) {
                return;
            }
            logFile = new File(sFile);
            // new FileWriter(logFile) truncates an existing file rather than appending to it.
            output = new BufferedWriter(new FileWriter(logFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(String msg) {
        try {
            if (output != null) {
                // message plus the single line separator character
                output.write(msg + getLineSeperator(), 0, msg.length() + 1);
                // Flushing after every line keeps the file current even if the process exits
                // without calling closeLogFile.
                output.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeLogFile() {
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even when close throws, so a later writeToFile sees null and does nothing.
        output = null;
        logFile = null;
    }

    public static void DebugWrite(String s) {
        writeToFile(s);
    }

    public static void WriteLn(String s) {
        writeToFile(s);
    }

    public static void Print(String s) {
        writeToFile(s);
    }

    /**
     * With the default of 3, LogError prints and LogInfo stays silent, since LogInfo needs a level
     * above 5.
     */
    public static int LogLevel = 3;

    public static void LogError(String s) {
        if (LogLevel > 2) {
            System.out.println(s);
        }
    }

    public static void LogInfo(String s) {
        if (LogLevel > 5) {
            System.out.println(s);
        }
    }

}
