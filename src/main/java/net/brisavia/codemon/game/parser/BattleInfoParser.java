/*
 * Builds a single BattleInfo from a SAX parse of battle XML. The constructor creates it with the
 * given id. Each startElement call then fills it from the attributes of challenger, challengee,
 * result, loser and turn elements, and other element names are ignored. getResult and
 * getBattleInfo both return the same instance, so it holds the full battle only after parsing has
 * finished.
 */
package net.brisavia.codemon.game.parser;

import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.game.info.CodemonInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BattleInfoParser extends ApiXmlHandler<BattleInfo> {

    private BattleInfo battleInfo;
    
    public BattleInfoParser(String id) {
        battleInfo = new BattleInfo(id);
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The base handler sees every element before the battle-specific checks run.
        super.startElement(uri, localName, qName, attributes);
        
        if ( qName.equals("challenger") ) {
            CodemonInfo info = new CodemonInfo(attributes);
            battleInfo.setChallengerDetails(info);
        } else if ( qName.equals("challengee") ) {
            CodemonInfo info = new CodemonInfo(attributes);
            battleInfo.setChallengeeDetails(info);
        } else if ( qName.equals("result") ) {
            battleInfo.setWinnerAndXp(attributes);
        } else if ( qName.equals("loser") ) {
            battleInfo.setLoserXpAndCredits(attributes);
        } else if ( qName.equals("turn") ) {
            // Called once for each turn element in the document.
            battleInfo.addEvent(attributes);
        }
    }

    public BattleInfo getBattleInfo() {
        return battleInfo;
    }

    @Override
    public BattleInfo getResult() {
        return battleInfo;
    }
}
