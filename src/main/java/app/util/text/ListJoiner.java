/*
 * Joins a list of strings into one string with the divider placed only between neighbours, so
 * ["a","b","c"] with ", " gives "a, b, c".
 */
package app.util.text;

import java.util.List;

public class ListJoiner{
    public static String join(List<String> stringList, String divider){
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for(String text : stringList){
            // The first element is written without a divider, so an empty list gives an empty
            // string and a one-item list gives just that item.
            if(first){
                first = false;
            } else {
                stringBuilder.append(divider);
            }
            stringBuilder.append(text);
        }
        return stringBuilder.toString();
    }
}
