package cu.geomix.mwtranstur.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swiping a row to the left uncovers the buttons that instantiateUnderlayButton adds for it, each
 * drawn in its colour with its text. The row stays open; a tap on a button calls its listener with
 * the row's position, and a tap anywhere else closes the row again.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    private static final int BUTTON_WIDTH_DP = 80;

    private final float buttonWidth;
    private final float textSize;
    private final GestureDetector gestureDetector;
    private RecyclerView recyclerView;
    /**
     * Position of the row left open, or -1.
     */
    private int swipedPos = -1;
    /**
     * Buttons of each row drawn open, by position. They keep the rectangles of their last draw.
     */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();

    public SwipeHelper(Context context) {
        super(0, ItemTouchHelper.LEFT);
        float density = context.getResources().getDisplayMetrics().density;
        buttonWidth = BUTTON_WIDTH_DP * density;
        textSize = 12 * density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Seen before the rows get the touch, and never taken from them.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    private void onTap(float x, float y) {
        if (swipedPos < 0)
            return;
        int pos = swipedPos;
        List<UnderlayButton> buttons = buttonsBuffer.get(pos);
        swipedPos = -1;
        buttonsBuffer.clear();
        if (buttons != null) {
            for (UnderlayButton b : buttons) {
                if (b.clickRegion != null && b.clickRegion.contains(x, y)) {
                    b.clickListener.onClick(pos);
                    return;
                }
            }
        }
        // Not on a button: the row is drawn closed again.
        if (recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyItemChanged(pos);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Only one row stays open: another one swiped before is closed.
        if (swipedPos >= 0 && swipedPos != pos && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        swipedPos = pos;
    }

    /**
     * The row moves at most the width of its buttons, which are drawn in the space it uncovers.
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;

        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buttons = buttonsBuffer.get(pos);
            if (buttons == null) {
                buttons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, buttons);
                buttonsBuffer.put(pos, buttons);
            }
            if (itemView.getWidth() > 0)
                translationX = dX * buttons.size() * buttonWidth / itemView.getWidth();

            float right = itemView.getRight();
            float width = -translationX / Math.max(buttons.size(), 1);
            for (UnderlayButton b : buttons) {
                float left = right - width;
                b.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), textSize);
                right = left;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener clickListener;
        private RectF clickRegion;

        public UnderlayButton(String text, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.color = color;
            this.clickListener = clickListener;
        }

        private void onDraw(Canvas c, RectF rect, float textSize) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);

            p.setColor(android.graphics.Color.WHITE);
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.CENTER);
            float y = rect.centerY() - (p.descent() + p.ascent()) / 2;
            c.drawText(text, rect.centerX(), y, p);

            clickRegion = rect;
        }
    }
}
