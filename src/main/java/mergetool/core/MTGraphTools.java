package mergetool.core;

/**
 * Graph tools shared by the whole program; MergeTool keeps one instance.
 */
public class MTGraphTools {
}
