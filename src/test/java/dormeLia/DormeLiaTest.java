/*
 * Tests DormeLia against the shipped action file: before each test the file is named by a system
 * property, loaded, and the action keys are fixed to three names. Tests check that both
 * random-pick methods agree and pick only actions whose preconditions hold, that a missing
 * property counts as met only when it is immutable, that shuffleList works in place, and that main
 * answers Py4J commands over a local socket.
 */
package dormeLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DormeLiaTest {

    private final DormeLia dormeLia = new DormeLia();

    @BeforeEach
    void loadShippedActions() {
        System.setProperty("allActionsFile", "allActions.txt");
        dormeLia.set_all_actions();
        dormeLia.set_all_actions_keys(new ArrayList<>(List.of("pick_key", "open_door", "go_out")));
    }

    /** Asks both methods; fit for states in which at most one action is legal. */
    private String pick(String state, String... immutableProps) {
        dormeLia.set_immutable_props(Set.of(immutableProps));
        String picked = dormeLia.get_random_legal_action(state);
        // With at most one legal action, a random choice has only one outcome, so both methods
        // must return the same value.
        assertEquals(picked, dormeLia.get_random_legal_action_from_List(state));
        return picked;
    }

    @Test
    void mainServesLegalActionsOverPy4j() throws Exception {
        DormeLia.main(new String[0]);
        try (Socket socket = new Socket("127.0.0.1", 25333)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Writer out = new OutputStreamWriter(socket.getOutputStream());
            // Each command is a Py4J call: o0 is the created HashSet and o1 the ArrayList, and
            // "ro0" and "ro1" pass them back by reference.
            String[] commands = {"c\nt\nset_all_actions\n", "i\njava.util.HashSet\n", "c\no0\nadd\nsdoor_exists\n",
                    "i\njava.util.ArrayList\n", "c\no1\nadd\nspick_key\n", "c\no1\nadd\nsgo_out\n",
                    "c\nt\nset_immutable_props\nro0\n", "c\nt\nset_all_actions_keys\nro1\n",
                    "c\nt\nget_random_legal_action\ns{\"door_open\":1}\n"};
            List<String> answers = new ArrayList<>();
            for (String command : commands) {
                out.write(command + "e\n");
                out.flush();
                // Reading one line per command keeps each answer paired with its request.
                answers.add(in.readLine());
            }
            assertEquals(List.of("!yv", "!yho0", "!ybtrue", "!ylo1", "!ybtrue", "!ybtrue", "!yv", "!yv", "!ysgo_out"),
                    answers);
        }
    }

    @Test
    void onlyAnActionWhosePreconditionsAllHoldIsPicked() {
        assertEquals("open_door", pick("{\"has_key\":1,\"door_open\":0}"));
        // With every value set to 2, no action is legal, so both methods return null.
        assertNull(pick("{\"has_key\":2,\"door_open\":2,\"door_exists\":2}", "door_exists"));
    }

    @Test
    void aMissingPropertyIsMetOnlyWhenImmutable() {
        assertEquals("go_out", pick("{\"door_open\":1}", "door_exists"));
        // With door_exists not immutable, its absence from the state makes go_out illegal.
        assertNull(pick("{\"door_open\":1}"));
    }

    @Test
    void shuffleListReordersAndReturnsTheSameList() {
        ArrayList<String> keys = new ArrayList<>(List.of("a", "b", "c"));
        assertSame(keys, dormeLia.shuffleList(keys));
        // Comparing as a set shows no element was lost by the shuffle.
        assertEquals(Set.of("a", "b", "c"), Set.copyOf(keys));
    }
}
