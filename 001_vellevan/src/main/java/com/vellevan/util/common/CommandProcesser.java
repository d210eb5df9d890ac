/*
 * Runs a command line as a child process and returns its exit code. Standard output is read and
 * thrown away on a background thread. The calling thread reads standard error to its end, prints
 * it joined into one line, then waits for the process to finish.
 */
package com.vellevan.util.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommandProcesser {

    public static int runProcess(String command) throws IOException {
        // Runtime.exec splits the string on whitespace, so a path that contains spaces becomes
        // separate arguments.
        Process process = Runtime.getRuntime().exec(command);
        
        final InputStream is = process.getInputStream();
        // drain standard output so the process cannot block on a full pipe
        new Thread(new Runnable() {
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                try {
					String line = null;
					while((line = reader.readLine()) != null) {
					}
				} catch(IOException ioe) {
				    ioe.printStackTrace();
				}
            }
        }).start();

        InputStream errorStream = process.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));

        StringBuilder buffer = new StringBuilder();
        String line = null;
        // Lines are appended without separators, so the stderr lines "a" and "b" print as "ab".
        while((line = reader.readLine()) != null) {
            buffer.append(line);
        }
        
        System.out.println("The output is:" + buffer);

        String text = null;
        while ((text = reader.readLine()) != null) {
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return process.exitValue();
    }
}
