/*
 * Orders program models by ascending program rank, returning the rank difference, so ranks 4 and 1
 * give 3; compare casts both arguments and throws ClassCastException for any other type.
 */
package ralsano;

import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoSettingProgramModel;

import java.util.Comparator;

public class ProgramRankComparator implements Comparator {

    public int compareModels(VmRalsaNoSettingProgramModel model1, VmRalsaNoSettingProgramModel model2) {
        //compares program ranks of two programs.
        return model1.getProgramRank() - model2.getProgramRank();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareModels((VmRalsaNoSettingProgramModel) o1, (VmRalsaNoSettingProgramModel) o2);
    }
}
