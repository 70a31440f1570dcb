package knp.link.cover.manager;

/**
 * The image that an IAndroidFilter processes.
 */
public class AndroidImage {
}
