/*
 * Overlay dialog that breaks down the element efficiency of one side's attack in a battle.
 * Position 0 makes the challenger the attacker with the forward arrow; any other value swaps the
 * roles and uses the reverse arrow. A global icon shows the attacker's overall absortion. Up to
 * four rows then pair the two sides' primary and secondary elements, each with both thumbnails and
 * an icon for the factor from ElementUtils.getAbsortionFactor. Rows that need a secondary element
 * are hidden when that side is pure, and any click or touch dismisses the dialog.
 */
package net.brisavia.codemon.challenges;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.game.info.CodemonInfo;
import net.brisavia.codemon.ui.dialogs.MyOverlayDialog;
import net.brisavia.codemon.util.ChallengeUtils;
import net.brisavia.codemon.util.ElementUtils;

public class EfficiencyDetailDialog extends MyOverlayDialog {

	public EfficiencyDetailDialog(Activity activity, BattleInfo result, int position) {
		super(activity);
		setContentView(R.layout.dialog_efficiency);

		CodemonInfo attacking;
		CodemonInfo defending;
		int arrowResId;
		// Only the attack direction depends on position; the rows below always put challenger
		// elements in the challenger slot and challengee elements in the challengee slot.
		if (position == 0) {
			attacking = result.getChallengerInfo();
			defending = result.getChallengeeInfo();
			arrowResId = R.drawable.efficiency_arrow;
		} else {
			attacking = result.getChallengeeInfo();
			defending = result.getChallengerInfo();
			arrowResId = R.drawable.efficiency_arrow_reverse;
		}
		
		ImageView globalEfficiency = (ImageView) findViewById(R.id.efficiency_global);
		globalEfficiency.setImageResource(ChallengeUtils.getAbsortionResId(attacking.getAbsortion()));
		
		View root = findViewById(R.id.efficiency_primary_vs_primary);
		ImageView challengerElement = (ImageView) root.findViewById(R.id.challenger_element);
		challengerElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengerInfo().getPrimary()));
		ImageView challengeeElement = (ImageView) root.findViewById(R.id.challengee_element);
		challengeeElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengeeInfo().getPrimary()));
		int pvpAbsortion = ElementUtils.getAbsortionFactor(attacking.getPrimary(), defending.getPrimary());
		ImageView pvpEfficiency = (ImageView) root.findViewById(R.id.efficiency);
		pvpEfficiency.setImageResource(ChallengeUtils.getAbsortionResId(pvpAbsortion));
		pvpEfficiency.setBackgroundResource(arrowResId);
		
		root = findViewById(R.id.efficiency_primary_vs_secondary);
		// This row shows the challengee's secondary element, so it is hidden when the challengee
		// is pure.
		if (result.getChallengeeInfo().isPure()) {
			root.setVisibility(View.GONE);
		} else {
			ImageView pvsChallengerElement = (ImageView) root.findViewById(R.id.challenger_element);
			pvsChallengerElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengerInfo().getPrimary()));
			ImageView pvsChallengeeElement = (ImageView) root.findViewById(R.id.challengee_element);
			pvsChallengeeElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengeeInfo().getSecondary()));
			// Both branches rate the same displayed pair, challenger primary and challengee
			// secondary, in the attacker's direction; with position 1 it is challengee secondary
			// attacking challenger primary.
			int pvsAbsortion = position == 0
					? ElementUtils.getAbsortionFactor(attacking.getPrimary(), defending.getSecondary())
					: ElementUtils.getAbsortionFactor(attacking.getSecondary(), defending.getPrimary());
			ImageView pvsEfficiency = (ImageView) root.findViewById(R.id.efficiency);
			pvsEfficiency.setImageResource(ChallengeUtils.getAbsortionResId(pvsAbsortion));
			pvsEfficiency.setBackgroundResource(arrowResId);
		}
		
		root = findViewById(R.id.efficiency_secondary_vs_primary);
		if (result.getChallengerInfo().isPure()) {
			root.setVisibility(View.GONE);
		} else {
			ImageView svpChallengerElement = (ImageView) root.findViewById(R.id.challenger_element);
			svpChallengerElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengerInfo().getSecondary()));
			ImageView svpChallengeeElement = (ImageView) root.findViewById(R.id.challengee_element);
			svpChallengeeElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengeeInfo().getPrimary()));
			// Likewise this rates challenger secondary against challengee primary; with position 1
			// the challengee's primary is the attacking element.
			int svpAbsortion = position == 0
					? ElementUtils.getAbsortionFactor(attacking.getSecondary(), defending.getPrimary())
					: ElementUtils.getAbsortionFactor(attacking.getPrimary(), defending.getSecondary());
			ImageView svpEfficiency = (ImageView) root.findViewById(R.id.efficiency);
			svpEfficiency.setImageResource(ChallengeUtils.getAbsortionResId(svpAbsortion));
			svpEfficiency.setBackgroundResource(arrowResId);
		}
		
		root = findViewById(R.id.efficiency_secondary_vs_secondary);
		// Needs both secondary elements, so it is hidden if either side is pure.
		if (result.getChallengerInfo().isPure() || result.getChallengeeInfo().isPure()) {
			root.setVisibility(View.GONE);
		} else {
			ImageView svsChallengerElement = (ImageView) root.findViewById(R.id.challenger_element);
			svsChallengerElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengerInfo().getSecondary()));
			ImageView svsChallengeeElement = (ImageView) root.findViewById(R.id.challengee_element);
			svsChallengeeElement.setImageResource(ElementUtils.getElementDrawableThumbnail(result.getChallengeeInfo().getSecondary()));
			// Secondary against secondary is the same pair whichever side attacks, so no branch on
			// position is needed.
			int svsAbsortion = ElementUtils.getAbsortionFactor(attacking.getSecondary(), defending.getSecondary());
			ImageView svsEfficiency = (ImageView) root.findViewById(R.id.efficiency);
			svsEfficiency.setImageResource(ChallengeUtils.getAbsortionResId(svsAbsortion));
			svsEfficiency.setBackgroundResource(arrowResId);
		}
	}

	@Override
	protected void onViewClicked() {
		dismiss();		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch after dismissing, so no other handler receives it.
		dismiss();
		return true;
	}
	

}
