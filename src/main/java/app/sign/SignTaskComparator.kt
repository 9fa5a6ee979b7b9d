/*
 * Orders sign tasks by isFinish, false before true, so unfinished tasks come first.
 */
package app.sign

import com.ixrenix.manager.arch.bean.SignTask

class SignTaskComparator<T> : Comparator<SignTask> {

    override fun compare(o1: SignTask, o2: SignTask): Int {
        return compareValues(o1.isFinish, o2.isFinish)
    }
}
