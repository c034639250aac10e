/*
 * Sorts Numbered objects in ascending order of getPosition, so a smaller position comes first;
 * equal positions compare as 0.
 */
package app.media.scan;

import app.media.model.Numbered;

import java.util.Comparator;

/**
 * Description 按position升序
 *
 */
public class ValueDescComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Numbered numbered1 = (Numbered)o1;
        Numbered numbered2 = (Numbered)o2;
        return numbered1.getPosition() > numbered2.getPosition() ? 1 :
                numbered1.getPosition() == numbered2.getPosition() ? 0 : -1;
    }
}
