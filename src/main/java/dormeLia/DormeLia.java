/*
 * Answers, over a Py4J gateway, which named action is legal in a state given as JSON mapping
 * property names to integers. set_all_actions loads the actions from a one-line JSON file, and the
 * caller sets the immutable property names and the key list; both query methods read these fields.
 * An action is legal when each precondition equals the state's value, or names a property absent
 * from the state but listed as immutable. One method gathers every legal action and picks one at
 * random; the other shuffles the key list and returns the first legal one.
 */
package dormeLia;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import py4j.GatewayServer;

public class DormeLia {

    private HashMap<String, Action> allActions;
    private Set<String> immutableProps;
    private List<String> allActionsKeys;
    private final Type allActionsType = new TypeToken<HashMap<String, Action>>(){}.getType();
    private final Type stateType = new TypeToken<HashMap<String, Integer>>(){}.getType();


    public String get_random_legal_action_from_List(String stateJSON) {

        List<String> legalActions = new ArrayList<String>();

        HashMap<String, Integer> state =  new Gson().fromJson(stateJSON, stateType);

        for (Map.Entry<String, Action> action : allActions.entrySet()) {

            boolean legal = true;

            for (Map.Entry<String, Integer> precondition : action.getValue().precondition.entrySet()){

                try{
                    // A property absent from the state makes get return null, so equals throws and
                    // the catch below decides. Example: precondition door=1 with state door=0 is
                    // illegal, while a state without door passes if door is immutable.
                    if (!state.get(precondition.getKey()).equals(precondition.getValue())){
                        legal = false;
                        break;
                    }
                }catch (NullPointerException e) {
                    // An absent property is tolerated only when it is immutable; otherwise the
                    // action is rejected.
                    if (!immutableProps.contains(precondition.getKey())) {
                        legal = false;
                        break;
                    }
                }
            }
            if (legal){
                legalActions.add(action.getKey());
            }
        }
        // Prints how many actions were found legal before one is chosen.
        System.out.println(legalActions.size());

        // If no action is legal, null is returned, as get_random_legal_action does.
        return legalActions.isEmpty() ? null : legalActions.get(new Random().nextInt(legalActions.size()));
    }

    public String get_random_legal_action(String stateJSON) {

        // Shuffles the caller's list in place, so the first legal key met is equally likely to be
        // any legal action.
        Collections.shuffle(allActionsKeys);
        HashMap<String, Integer> state =  new Gson().fromJson(stateJSON, stateType);

        for (String action : allActionsKeys) {

            boolean legal = true;

            for (Map.Entry<String, Integer> precondition : allActions.get(action).precondition.entrySet()){

                try{
                    if (!state.get(precondition.getKey()).equals(precondition.getValue())){
                        legal = false;
                        break;
                    }
                }catch (NullPointerException e) {
                    if (!immutableProps.contains(precondition.getKey())) {
                        legal = false;
                        break;
                    }
                }
            }
            if (legal){
                return action;
            }
        }
        // Reached when no key passes, mirroring the list-based method.
        return null;
    }



    /**
     * The same list object is shuffled in place and returned.
     */
    public List<String> shuffleList(ArrayList<String> allActionsKeys){
        Collections.shuffle(allActionsKeys);
        return allActionsKeys;
    }


    public void set_all_actions() {
        // The file path comes from the allActionsFile system property, with a fixed default
        // otherwise.
        String allActionsFile = System.getProperty("allActionsFile", "/Users/example_user/Desktop/MSc_Artificial_Intelligence_HWU/MSc_Project_Dissertation/Combining-RL-Planning/Learning_Module/allActions.txt");
        String allActionsJSON;
        try (BufferedReader reader = new BufferedReader(new FileReader(allActionsFile))) {
            // Only the first line is read, so the JSON must sit on one line. Read errors are
            // rethrown, and the actions loaded before are kept.
            allActionsJSON = reader.readLine();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Replaces the whole action map with the parsed JSON.
        allActions = new Gson().fromJson(allActionsJSON, allActionsType );
    }

    /**
     * Stored by reference, so later changes to the caller's set affect legality checks.
     */
    public void set_immutable_props(Set<String> immutableProps) { this.immutableProps = immutableProps; }

    public void set_all_actions_keys(ArrayList<String> allActionsKeys) { this.allActionsKeys = allActionsKeys; }



    public static void main(String[] args){
        DormeLia app = new DormeLia();
        GatewayServer server = new GatewayServer(app);
        server.start();
        // Starts a Py4J gateway so Python clients can call this object
    }

}
