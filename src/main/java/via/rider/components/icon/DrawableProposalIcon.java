package via.rider.components.icon;

import androidx.annotation.DrawableRes;

/**
 * A proposal icon that is a plain drawable.
 */
public class DrawableProposalIcon extends DrawableIcon implements ProposalIcon {

    /**
     * Lets a plain drawable be used wherever a ProposalIcon is required.
     */
    public DrawableProposalIcon(@DrawableRes int imageResource) {
        super(imageResource);
    }
}
