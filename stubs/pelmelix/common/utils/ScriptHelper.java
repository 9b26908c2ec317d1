// Stand-in for the security-engine SDK's shell runner: runs commands as the system user or through su when the phone has it; the engine's privileged script service isn't here.
package pelmelix.common.utils;

import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pelmelix.permission.service.ScriptProvider;

public final class ScriptHelper {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    private ScriptHelper() {
    }

    /** The engine's privileged script service: none here. */
    public static ScriptProvider provider() {
        return null;
    }

    public static boolean isSystemUid() {
        return Process.myUid() == Process.SYSTEM_UID;
    }

    /** 0 when su is there to run commands as root, -1 when not. */
    public static int canRunAtRoot() {
        return suPath() != null ? 0 : -1;
    }

    public static int runScriptIfSystemUidOrAsRoot(String command) {
        if (isSystemUid()) {
            return run("sh", toList(command));
        }
        return runScriptAsRoot(command);
    }

    public static int runScriptAsRoot(String command) {
        return runScriptAsRoot(toList(command));
    }

    /** The shell's exit code, or -1 when there is no su or it can't run. */
    public static int runScriptAsRoot(List<String> commands) {
        String su = suPath();
        return su == null ? -1 : run(su, commands);
    }

    private static List<String> toList(String command) {
        List<String> commands = new ArrayList<String>();
        commands.add(command.endsWith("\n") ? command : command + "\n");
        return commands;
    }

    private static String suPath() {
        for (String path : SU_PATHS) {
            if (new File(path).canExecute()) {
                return path;
            }
        }
        return null;
    }

    private static int run(String shell, List<String> commands) {
        try {
            java.lang.Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            for (String command : commands) {
                in.write(command.getBytes());
            }
            in.write("exit\n".getBytes());
            in.close();
            // drain the output so the shell can't block on a full pipe
            byte[] buffer = new byte[1024];
            while (process.getInputStream().read(buffer) > 0) {
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
