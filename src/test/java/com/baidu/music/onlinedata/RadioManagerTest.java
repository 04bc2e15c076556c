/*
 * Runs the logged-in radio actions, then plays the favourites and private channels built from
 * them. Loving 300003 and 300007, then cancelling 300007, leaves 300003 as the only favourite. The
 * favourites channel plays that song alone, and the private channel puts it first.
 */
package com.baidu.music.onlinedata;

import static org.junit.Assert.assertEquals;

import com.baidu.music.model.BaseObject;
import com.baidu.music.model.ServRadio;

import org.junit.Test;

public class RadioManagerTest extends CatalogTestBase {
    /**
     * Only onRadioAction stores its result, since the async calls below are all play actions.
     */
    private final RadioManager.ServRadioListener listener = new RadioManager.ServRadioListener() {
        public void onGetServRadio(ServRadio radio) {
        }

        public void onGetFavorivateRadio(ServRadio radio) {
        }

        public void onRadioAction(ServRadio radio) {
            got.set(radio);
        }
    };

    @Test
    public void lovedSongsMakeTheFavouritesChannelAndLeadThePrivateOne() {
        logIn();
        final RadioManager radio = engine.getRadioManager(context);
        assertEquals(BaseObject.OK, radio.radioAction(context, "300003", RadioManager.RADIO_PLAYACTION_ADDFAVORIVATE).getErrorCode());
        radio.radioPlayAction(context, "300007", RadioManager.RADIO_PLAYACTION_ADDFAVORIVATE, listener);
        assertEquals(BaseObject.OK, this.<ServRadio>answer().getErrorCode());
        assertEquals(BaseObject.OK, radio.radioAction(context, "300007", RadioManager.RADIO_PLAYACTION_CANCELFAVORIVATE).getErrorCode());
        // The play-next action for 300001 answers with 300002 as the next song.
        radio.radioPlayAction(context, "300001", RadioManager.RADIO_PLAYACTION_PLAY_NEXT, listener);
        assertEquals("300002", this.<ServRadio>answer().getItems().get(0).mId);

        radio.initPlayer(context);
        radio.setChannelType(RadioManager.CHANNEL_TYPE_FAVORIVATE);
        // Favourites and private channels are picked by type, so no channel id is passed.
        radio.playChannel(null);
        await(() -> "300003".equals(CloundManagerTest.ids(radio.getCurrentList())));
        radio.setChannelType(RadioManager.CHANNEL_TYPE_PRIVATE);
        radio.playChannel(null);
        // The private channel holds the favourite 300003 first, then the catalog's other songs in
        // id order.
        await(() -> "300003,300001,300002,300004,300005,300006,300007,300008".equals(CloundManagerTest.ids(radio.getCurrentList())));
        radio.reset();
    }
}
