// Stand-in for the views that the retired kotlin-android-extensions plugin generated for
// layout fragment_main2: each property looks its view up in the fragment's view.
package kotlinx.android.synthetic.main.fragment_main2

import android.view.View
import androidx.fragment.app.Fragment
import com.abc.matting.R

val Fragment.main_item1: View get() = requireView().findViewById(R.id.main_item1)
val Fragment.main_item2: View get() = requireView().findViewById(R.id.main_item2)
val Fragment.main_item3: View get() = requireView().findViewById(R.id.main_item3)
val Fragment.main_item4: View get() = requireView().findViewById(R.id.main_item4)
val Fragment.main_item5: View get() = requireView().findViewById(R.id.main_item5)
val Fragment.main_item6: View get() = requireView().findViewById(R.id.main_item6)
val Fragment.main_item7: View get() = requireView().findViewById(R.id.main_item7)
val Fragment.main_item8: View get() = requireView().findViewById(R.id.main_item8)
val Fragment.main_item9: View get() = requireView().findViewById(R.id.main_item9)
val Fragment.main_item10: View get() = requireView().findViewById(R.id.main_item10)
