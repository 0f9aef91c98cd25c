package sgn.zendenex;

/**
 * The pojos' name for the text and list checks of InputUtils.
 */
public class StringUtils extends InputUtils {
}
