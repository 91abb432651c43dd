/*
 * Lists the open challenges of another player, named by the hosting activity's intent, through a
 * ServerListHandler backed by OtherPlayerChallengeAdapter. The adapter reports loads and errors
 * through ChallengesAdapterListener, and this fragment forwards them to the handler. Tapping a row
 * opens AcceptChallengeActivity for that challenge, and tapping a player icon opens that player's
 * profile.
 */
package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.ChallengesAdapterListener;
import net.brisavia.codemon.challenges.adapters.OtherPlayerChallengeAdapter;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.ui.ServerListHandler;

public class OtherPlayerChallengesFragment extends CodemonBaseFragment
        implements AdapterView.OnItemClickListener, ChallengesAdapterListener {

    private ServerListHandler mListHandler;
    private OtherPlayerChallengeAdapter mAdapter;
    private String mUsername;

    @Override
    protected int getLayoutResId() {
        return R.layout.player_list;
    }

    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        setHasOptionsMenu( true );

        // Read before loadChallenges because the adapter is built with this username.
        mUsername = getActivity().getIntent().getStringExtra( "extra.challenges.username" );

        loadChallenges();
    }

    private void loadChallenges() {
        mListHandler = ( ServerListHandler ) findViewById( R.id.list );

        mAdapter = new OtherPlayerChallengeAdapter( getActivity(), mUsername, this );

        mListHandler.setAdapter( mAdapter );
        mListHandler.setOnItemClickListener( this );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from accepting a challenge refreshes the list.
        mListHandler.onReload();
        mAdapter.reload();
    }

    @Override
    public void onItemClick( final AdapterView< ? > parent, final View view, final int position, final long id ) {
        final Intent i = new Intent( getContext(), AcceptChallengeActivity.class );
        // The adapter item at the tapped position is passed as the challenge extra.
        i.putExtra( "extra.challenge", mAdapter.getItem( position ) );
        startActivity( i );
    }

    @Override
    public void onPlayerIconClicked( final int position, final String userName, final long userId ) {
        final Intent i = new Intent( getContext(), OtherProfileActivity.class );
        i.putExtra( "intent.extra.username", userName );
        i.putExtra( "intent.extra.userid.long", userId );
        startActivity( i );
    }

    @Override
    public void onListRetrieved( int size ) {
        // Passing the size lets the handler end its loading state.
        mListHandler.onNetworkOperationCompleted( size );
    }

    @Override
    public void onError( final String message ) {
        mListHandler.onError( message );
    }

    @Override
    public void onArenaLocked() {

    }
}
