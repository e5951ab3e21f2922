/*
 * Sorts three programs with a CompositeComparator built from GroupRankComparator and
 * ProgramRankComparator and checks the order by group rank, then by program rank within a group;
 * also checks that a CompositeComparator with no comparators returns 0.
 */
package ralsano;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoSettingProgramModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ProgramComparatorsTest {

    private static VmRalsaNoSettingProgramModel program(int groupRank, int programRank) {
        // Gson fills in only groupRank and programRank from the JSON; no other field of the model
        // is set.
        return new Gson().fromJson("{\"groupRank\":" + groupRank + ",\"programRank\":" + programRank + "}",
                VmRalsaNoSettingProgramModel.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sortsByGroupThenByProgramRank() {
        VmRalsaNoSettingProgramModel a = program(2, 1);
        VmRalsaNoSettingProgramModel b = program(1, 3);
        VmRalsaNoSettingProgramModel c = program(1, 2);
        List<VmRalsaNoSettingProgramModel> programs = new ArrayList<>(Arrays.asList(a, b, c));

        Collections.sort(programs, new CompositeComparator(new GroupRankComparator(), new ProgramRankComparator()));

        // Group rank 1 puts c (1,2) and b (1,3) ahead of a (2,1), despite a's lower program rank;
        // program rank then puts c before b.
        assertEquals(Arrays.asList(c, b, a), programs);
    }

    @Test
    public void withNoComparatorsEveryPairIsEqual() {
        assertEquals(0, new CompositeComparator().compare(program(1, 1), program(5, 5)));
    }
}
