/*
 * Orders program models by ascending group rank, returning the rank difference, so ranks 2 and 5
 * give -3; compare casts both arguments and throws ClassCastException for any other type.
 */
package ralsano;

import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoSettingProgramModel;

import java.util.Comparator;

public class GroupRankComparator implements Comparator {

    public int compareModels(VmRalsaNoSettingProgramModel model1, VmRalsaNoSettingProgramModel model2) {
        //compares group ranks of two programs.
        return model1.getGroupRank() - model2.getGroupRank();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareModels((VmRalsaNoSettingProgramModel) o1, (VmRalsaNoSettingProgramModel) o2);
    }
}
