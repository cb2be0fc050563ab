/*
 * Keeps a TextView's transformation method and input filters in step with an enabled flag. When
 * enabled, the current transformation method is wrapped in a TransformationWrapper and this
 * helper's own EmojiInputFilter is appended; when disabled, the wrapper is peeled back to its
 * delegate and every EmojiInputFilter is removed. setEnabled stores the flag before reapplying
 * both, since each update reads it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class PasswordToggleHelper extends CountOverflowHelper {

    public boolean enabled = true;

    public final TextView textView;

    public final EmojiInputFilter emojiFilter;

    public PasswordToggleHelper(TextView textView) {
        this.textView = textView;
        this.emojiFilter = new EmojiInputFilter(textView);
    }

    public final void updateTransformationMethod() {
        TextView textView = this.textView;
        TransformationMethod transformationMethod = textView.getTransformationMethod();
        if (this.enabled) {
            // A password transformation or an existing wrapper is kept as is, so wrapping never
            // nests.
            if (!(transformationMethod instanceof TransformationWrapper) && !(transformationMethod instanceof PasswordTransformationMethod)) {
                transformationMethod = new TransformationWrapper(transformationMethod);
            }
        } else if (transformationMethod instanceof TransformationWrapper) {
            // Disabling restores the method the wrapper was built around.
            transformationMethod = ((TransformationWrapper) transformationMethod).delegate;
        }
        textView.setTransformationMethod(transformationMethod);
    }

    @Override
    public final void setAllCaps(boolean z) {
        if (z) {
            updateTransformationMethod();
        }
    }

    @Override
    public final void setEnabled(boolean z) {
        this.enabled = z;
        updateTransformationMethod();
        TextView textView = this.textView;
        textView.setFilters(getFilters(textView.getFilters()));
    }

    @Override
    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        if (!this.enabled) {
            SparseArray sparseArray = new SparseArray(1);
            for (int i2 = 0; i2 < inputFilterArr.length; i2++) {
                InputFilter inputFilter = inputFilterArr[i2];
                // Any EmojiInputFilter is dropped, not only this helper's instance; [A, E, B] with
                // E an emoji filter yields [A, B].
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i2, inputFilter);
                }
            }
            // With nothing to drop, the caller's array is returned unchanged.
            if (sparseArray.size() == 0) {
                return inputFilterArr;
            }
            InputFilter[] inputFilterArr2 = new InputFilter[(inputFilterArr.length - sparseArray.size())];
            int length = inputFilterArr.length;
            int i3 = 0;
            for (int i4 = 0; i4 < length; i4++) {
                if (sparseArray.indexOfKey(i4) < 0) {
                    inputFilterArr2[i3] = inputFilterArr[i4];
                    i3++;
                }
            }
            return inputFilterArr2;
        }
        int length2 = inputFilterArr.length;
        for (int i5 = 0; i5 < length2; i5++) {
            // Compared by identity, so another EmojiInputFilter instance does not stop this one
            // being appended; [A] becomes [A, emojiFilter].
            if (inputFilterArr[i5] == this.emojiFilter) {
                return inputFilterArr;
            }
        }
        InputFilter[] inputFilterArr3 = new InputFilter[length2 + 1];
        System.arraycopy(inputFilterArr, 0, inputFilterArr3, 0, length2);
        inputFilterArr3[length2] = this.emojiFilter;
        return inputFilterArr3;
    }
}
