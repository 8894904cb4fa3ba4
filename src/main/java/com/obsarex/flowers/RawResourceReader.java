/*
 * Returns the whole text of a raw resource as one string, read line by line through a buffered
 * reader.
 */
package com.obsarex.flowers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text resource from res/raw, such as a shader's source.
 */
public class RawResourceReader {

    public static String readTextFileFromRawResource(final Context context, final int resourceId) {
        final StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(resourceId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each terminator, so '\n' is added back: a file using \r\n comes
                // out with \n only, every non-empty text ends in '\n', and an empty resource
                // yields "".
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // Callers need no try, because any read error becomes unchecked and names the resource
            // id; try-with-resources closes the reader on both paths.
            throw new RuntimeException("Could not read raw resource " + resourceId, e);
        }
        return text.toString();
    }
}
