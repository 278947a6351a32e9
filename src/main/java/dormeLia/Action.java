package dormeLia;

import java.util.Map;

/**
 * An action of allActions.txt, as Gson reads it: the property values that must hold for it to be legal.
 */
public class Action {

    Map<String, Integer> precondition;
}
