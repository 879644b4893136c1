package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvato.birthdaycardmaker.R;

/**
 * Lists the bundled birthday quotes; a tap hands the quote to the listener. The content view is
 * set in onCreate, so callers may still request window features after construction.
 */
public class TextInputDialog extends Dialog {
    private OnQuoteSelectedListener listener;

    public interface OnQuoteSelectedListener {
        void onQuoteSelected(String quote);
    }

    public TextInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quotes);
        String[] quotes = getContext().getResources().getStringArray(R.array.birthday_quotes);
        ListView list = findViewById(R.id.quote_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, quotes));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onQuoteSelected(quotes[position]);
            }
        });
    }

    public void setOnQuoteSelectedListener(OnQuoteSelectedListener listener) {
        this.listener = listener;
    }
}
