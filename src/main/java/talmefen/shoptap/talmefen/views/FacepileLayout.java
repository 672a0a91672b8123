/*
 * Shows a single row of small voter faces fed by a FacepileLayoutAdapter. setAdapter binds the
 * adapter and registers this view as its listener. The adapter then calls notifyVotersAdded, which
 * fills the row with placeholder faces when no users are given, or otherwise adds circular avatars
 * loaded with Glide. onMeasure works out the bounds and dp margins that layoutChildren later
 * reads, so layout relies on a measure pass having run first. Layout places faces left to right
 * and drops the first one that would overflow the right edge.
 */
package talmefen.shoptap.talmefen.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.List;

import talmefen.shoptap.talmefen.R;
import talmefen.shoptap.talmefen.adapters.FacepileLayoutAdapter;
import talmefen.shoptap.talmefen.helpers.UIHelper;
import talmefen.shoptap.talmefen.interfaces.FacepileLayoutAdapterListener;
import talmefen.shoptap.talmefen.models.serverModels.UserModel;
import talmefen.shoptap.talmefen.transforms.CircleTransformGlide;

public class FacepileLayout extends ViewGroup implements FacepileLayoutAdapterListener {

    /**
     * Avatar URLs of the faces in the pile, so a URL already shown is skipped. It is emptied
     * together with the pile.
     */
    private HashSet<String> mAvatarUrls =  new HashSet<>();

    /**
     * Source of the voter data; set only through setAdapter and null until then.
     */
    private FacepileLayoutAdapter mFacepileLayoutAdapter;

    /**
     * leftmost place to start drawing children is left padding
     * right most place to stop drawing children is measured width minus right padding
     * total available width = right bound - left bound
     * total used width = sum of measured width of children + spacing
     */
    private int mTotalAvailableWidthSpace;
    private int mLeftBound;
    private int mRightBound;

    /**
     * Spacing in pixels, recomputed from 8 dp, 2 dp and 16 dp on every measure pass. All three
     * stay 0 until the first onMeasure, so faces built before then get a zero left margin in their
     * layout params.
     */
    private int CHILD_MARGIN_LEFT;
    private int CHILD_MARGIN_TOP;
    private int MARGIN_RIGHT;

    public FacepileLayout(Context context) {
        super(context);
    }

    public FacepileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands the adapter this layout and registers this view as its data-set listener, so the
     * adapter's later notifications reach notifyVotersAdded. A null adapter fails on the first
     * call.
     */
    public void setAdapter(FacepileLayoutAdapter adapter) {
        mFacepileLayoutAdapter = adapter;
        mFacepileLayoutAdapter.notifyHasBeenBoundToLayout(this);
        mFacepileLayoutAdapter.setDataSetChangedListener(this);
    }

    public FacepileLayoutAdapter getAdapter() {
        return mFacepileLayoutAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // The super call fills in the measured width from the width spec; the code below reads it
        // back through getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CHILD_MARGIN_LEFT = UIHelper.dpToPx(getContext(), 8);
        CHILD_MARGIN_TOP = UIHelper.dpToPx(getContext(), 2);
        MARGIN_RIGHT = UIHelper.dpToPx(getContext(), 16);

        // Example: a 300 px wide view with 16 px padding on each side gives bounds 16 and 284, and
        // 268 px of room.
        mLeftBound = getPaddingLeft();
        mRightBound = getMeasuredWidth() - getPaddingRight();
        mTotalAvailableWidthSpace = mRightBound - mLeftBound;

        long usedWidthSpace = 0;
        int count = getChildCount();
        for(int i = 0; i < count;i++) {
            View child = getChildAt(i);
            if(child.getVisibility() != GONE) {
                // Each visible child is measured here so layoutChildren can use its measured size;
                // GONE children are skipped.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int childWidth = child.getMeasuredWidth();
                if(usedWidthSpace + childWidth + CHILD_MARGIN_LEFT * 2 >= mTotalAvailableWidthSpace) {
                    usedWidthSpace = childWidth + CHILD_MARGIN_LEFT * 2;
                }
                else {
                    usedWidthSpace += childWidth + CHILD_MARGIN_LEFT * 2;
                }
            }
        }
        // The height is always the height spec's size, whatever its mode; the width stays the one
        // set by the super call.
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the given bounds and places children from the values cached by the last
        // onMeasure.
        layoutChildren();
    }

    private void layoutChildren() {
        int usedWidthSpace = 0;
        // Faces start one left margin in from the left padding and all share the same top offset;
        // the top padding is not added.
        int currentChildLeft = mLeftBound + CHILD_MARGIN_LEFT;
        int currentChildTop = CHILD_MARGIN_TOP;
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child != null) {
                if(child.getVisibility() != GONE) {
                    // Worked example at 1 px per dp: 20 px faces with 8 px margins use 28 px each.
                    // With 268 px of room, the check below is met once 224 px are used (224 + 20 +
                    // 8 + 16 = 268), so eight faces are placed and the ninth is removed.
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    // the first child that no longer fits is dropped and layout stops
                    if(usedWidthSpace + childWidth + CHILD_MARGIN_LEFT + MARGIN_RIGHT >= mTotalAvailableWidthSpace) {
                        // removeViewInLayout drops the child without asking for another layout
                        // pass; children after it stay attached but are not laid out this time.
                        removeViewInLayout(child);
                        return;
                    }
                    usedWidthSpace += childWidth + CHILD_MARGIN_LEFT;
                    child.layout(currentChildLeft, currentChildTop, currentChildLeft + childWidth, currentChildTop + childHeight);
                    currentChildLeft += childWidth + CHILD_MARGIN_LEFT;
                }
            }
        }
    }

    /**
     * Count of faces the placeholder row shows, set on each notification before any placeholder is
     * built.
     */
    private int numVoters;
    /**
     * True while the row holds placeholder faces; cleared when real avatars replace them.
     */
    private boolean placeholderDisplayed;
    @Override
    public void notifyVotersAdded(List<UserModel> users, boolean animate, int totalVotes) {
        // the number of voters corresponds to the total number of votes, capped at 20
        numVoters =  Math.min(FacepileLayoutAdapter.MAX_NUMBER_OF_FACES, totalVotes);
        // An empty user list shows placeholders for the vote count; otherwise avatars are added.
        if( users.isEmpty() ) {
            displayPlaceholder();
        }
        else {
            this.addFacesToPile(users, animate);
        }
    }

    private void displayPlaceholder() {
        // Placeholders are built once: while they are shown, later empty notifications change
        // nothing, even if the vote count differs.
        if( !placeholderDisplayed) {
            placeholderDisplayed = true;

            removeAllViews();
            // currently does not do any animation
            for (int i = 0; i != numVoters; i++) {
                ImageView imageView = new ImageView(this.getContext());
                int size = getVoterFaceSize();
                LinearLayout.LayoutParams facePileImageLayoutParameters = new LinearLayout.LayoutParams(size, size);
                facePileImageLayoutParameters.setMargins(CHILD_MARGIN_LEFT, 0, 0, 0);

                imageView.setLayoutParams(facePileImageLayoutParameters);
                imageView.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.profile_placeholder));
                addView(imageView);
            }
        }
    }

    private int getVoterFaceSize() {
        return UIHelper.dpToPx(getContext(), 20);
    }

    /**
     * A non-animated call, or one that replaces placeholders, rebuilds the row from scratch; an
     * animated call onto real faces keeps them and adds only new URLs.
     */
    private void addFacesToPile(List<UserModel> users, boolean animate){
        int faceSize = getVoterFaceSize();
        if( !animate || placeholderDisplayed){
            removeAllViews();
            mAvatarUrls.clear();
            placeholderDisplayed = false;
        }
        for (UserModel user : users) {
            // Users without an avatar URL, or whose URL is already in the pile, are skipped. A
            // face removed by layoutChildren keeps its URL in mAvatarUrls, so it is not added back
            // until the pile is cleared.
            if(user.avatarURL != null && !mAvatarUrls.contains(user.avatarURL)){
                ImageView imageView = new ImageView(this.getContext());
                LinearLayout.LayoutParams facePileImageLayoutParameters = new LinearLayout.LayoutParams(faceSize, faceSize);
                facePileImageLayoutParameters.setMargins(CHILD_MARGIN_LEFT, 0, 0, 0);
                imageView.setLayoutParams(facePileImageLayoutParameters);
                // The placeholder background shows until Glide's circular image arrives.
                imageView.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.profile_placeholder));
                Glide.with(imageView.getContext())
                    .load(user.avatarURL)
                    .placeholder(R.drawable.profile_placeholder)
                    .fitCenter()
                    .centerCrop()
                    .transform(new CircleTransformGlide(imageView.getContext()))
                    .into(imageView);
                mAvatarUrls.add(user.avatarURL);
                if (animate) {
                    // Animated faces go to the front, so the newest appears leftmost; non-animated
                    // faces keep the list order.
                    addView(imageView, 0);
                    // false lets each animation keep its own interpolator. setDuration on the set
                    // gives all three 250 ms, so the fade and the pop-in to 110% run together, and
                    // the settle back to full size runs from 150 ms to 400 ms. All scaling is
                    // about the face's center.
                    AnimationSet animation = new AnimationSet(false);
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    Animation scaleIn = new ScaleAnimation(0, 1.10f, 0, 1.10f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    Animation bounceBack = new ScaleAnimation(1.10f, 1.00f, 1.10f, 1.00f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    bounceBack.setStartOffset(150);
                    animation.addAnimation(fadeIn);
                    animation.addAnimation(scaleIn);
                    animation.addAnimation(bounceBack);
                    animation.setDuration(250);
                    // setAnimation lets the animation begin on the view's first drawn frame after
                    // it is added.
                    imageView.setAnimation(animation);
                } else {
                    addView(imageView);
                }
            }
        }
    }


}
