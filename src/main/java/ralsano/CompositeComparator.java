package ralsano;

import com.ralvivia.common.model.ralsano.smartchargesetting.VmRalsaNoSettingProgramModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Orders programs by each comparator in turn, and the first non-zero result decides. With no
 * comparators, every pair compares equal.
 */
public class CompositeComparator implements Comparator {

    private List comparators;


    //Constructs a composite comparator that will compare with the passed comparators in the passed order
    public CompositeComparator(Comparator... comparators) {
        // Wraps the given array, so its order is the tie-break order.
        this.comparators = Arrays.asList(comparators);
    }


    public int compareModels(VmRalsaNoSettingProgramModel model1, VmRalsaNoSettingProgramModel model2) {
        //sequentially compares two programs with the comparators of the composite. If one comparison
        //returns a nonzero result, the result is returned immediately

        @SuppressWarnings("unchecked")
        Iterator comparatorIterator = comparators.iterator();

        int result = 0;
        while (comparatorIterator.hasNext() && result == 0) {
            Comparator comparator = (Comparator) comparatorIterator.next();
            result = comparator.compare(model1, model2);
        }

        return result;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Both arguments must be VmRalsaNoSettingProgramModel, or the cast throws
        // ClassCastException.
        return compareModels((VmRalsaNoSettingProgramModel) obj1, (VmRalsaNoSettingProgramModel) obj2);
    }
}
