package via.rider.components.icon;

/**
 * The icon of a ride proposal in the proposals list: a drawable, or an animation with a drawable
 * to fall back to.
 */
public interface ProposalIcon extends Icon {
}
