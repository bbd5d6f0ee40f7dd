/*
 * Models a Klondike table of 52 cards: seven tableau piles, one stock, one waste and four
 * foundations. It sits on the shared GameTable state, meaning the cards array indexed by card id,
 * the pile vectors and the cardCover map. A deal comes from an id sequence. The table turns into a
 * compact char string with foundations left out and back again, and it saves to and restores from
 * UserDefaults keys. Steps change it through apply and undo, and both must hit the same piles.
 * Revive reshuffles the hidden cards by handing out new ids to the Card objects.
 */
package com.alvolor.solitaireandroid.gameplay.klondike;

import android.util.Pair;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.CardInfo;
import com.alvolor.solitaireandroid.gameplay.core.CardPile;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotInfo;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.core.step.DrawStep;
import com.alvolor.solitaireandroid.gameplay.core.step.MoveStep;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.StepFactory;
import com.alvolor.solitaireandroid.gameplay.core.step.TurnoverStep;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.IterateTools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class KlondikeGameTable extends GameTable {
	public KlondikeGameTable()
	{
        super();
		// The seed is read with the same literal key that is stored into Key_CurrentSeed on the
		// next line.
		currentSeed = UserDefaults.getLong("klondike_seed");
		Key_CurrentSeed = "klondike_seed";
	}
	
	/**
	 * The card array reference is shared, so both tables hold the same Card objects and an id
	 * change made by revive shows in both. Only the piles and the cover map are copied, into the
	 * empty piles that this() gives.
	 */
	public KlondikeGameTable(KlondikeGameTable g) {
		this();
		cards = g.cards;
		for(int i = 0; i < getNumberOfFoundations(); ++i)
		{
			foundationPiles.get(i).addAll(g.foundationPiles.get(i));
		}
		
		for (int i=0; i<g.getNumberOfTableaus(); ++i)
		{
			tableauPiles.get(i).addAll(g.tableauPiles.get(i));
		}
		
		stockPiles.get(0).addAll(g.stockPiles.get(0));
		wastePiles.get(0).addAll(g.wastePiles.get(0));
		
		cardCover.putAll(g.cardCover);
	}
	
	/**
	 * Used by canRevive: when the draw option is One, a revive needs at least one face-down
	 * tableau card.
	 */
	private boolean hasCoverInTableau()
	{
		for(CardPile pile : tableauPiles)
			for(Card card : pile)
				if (isCover(card))
					return true;
		
		return false;
	}

	@Override
	public int getNumberOfCards() {
		return 52;
	}
	
	@Override
	public int getNumberOfCardsPerSuit() {
		return 13;
	}

	@Override
	public int getNumberOfStocks() {
		return 1;
	}

	@Override
	public int getNumberOfTableaus() {
		return 7;
	}

	@Override
	public int getNumberOfWastes() {
		return 1;
	}

	@Override
	public int getNumberOfFoundations() {
		return 4;
	}
	
	/**
	 * Turns face up every card from index to the end of the list.
	 */
	private void uncoverFrom(List list, int index)
	{
		setCoverRange(list, index, list.size(), false);
	}
	
	private void coverFrom(List list, int index)
	{
		setCoverRange(list, index, list.size(), true);
	}
	
	/**
	 * Works on a subList view, so the range is [from, to) and no card moves.
	 */
	private void setCoverRange(List list, int from, int to, boolean isCover)
	{
		List<Card> cards = list.subList(from, to);
		for (Card c : cards)
			setCover(c, isCover);
	}
	
	/**
	 * Moves the cards from index from to the end of list1 onto list2, as when a stack is turned
	 * over.
	 */
	private void moveTailReversed(List list1, int from, List list2)
	{
		moveRangeReversed(list1, from, list1.size(), list2);
	}
	
	/**
	 * Cards are appended last first, and clearing the view then removes them from list1. Example:
	 * list1 [A,B,C] with from 1 gives list2 ...C,B and list1 [A]. Doing this twice restores the
	 * first order, which is why draw and undoDraw, and recycle and undoRecycle, undo each other.
	 */
	private void moveRangeReversed(List list1, int from, int to, List list2)
	{
		List res = list1.subList(from, to);
		for (int i=res.size()-1; i>=0; --i)
			list2.add((Card)res.get(i));
		res.clear();
	}

	public boolean equal(KlondikeGameTable gt) {
		return equal(gt, true);
	}
	
	/**
	 * Walks the piles in getAllPile order and matches card ids and cover flags card by card. With
	 * write set, only a card mismatch is logged; a size mismatch just returns false.
	 */
	public boolean equal(KlondikeGameTable gt, boolean write) {
		List<CardPile> tableA = gt.getAllPile();
		List<CardPile> tableB = this.getAllPile();
		
		for(int i = 0; i < tableB.size(); ++i)
		{
			List pileA = tableA.get(i);
			List pileB = tableB.get(i);
			if (pileA.size() == pileB.size())
			{
				for(int j = 0; j < pileB.size(); ++j)
				{
					Card cardA = (Card)pileA.get(j);
					Card cardB = (Card)pileB.get(j);
					if (cardA.getCardId() != cardB.getCardId() || gt.isCover(cardA) != isCover(cardB))
					{
						if (write)
						{
							Log.e("game table not sync.", " other card = " + getCardDebugString(cardA));
							Log.e("game table not sync.", " this card = " + getCardDebugString(cardB));
						}
						
						return false;
					}
				}
			}
			else
				return false;
		}

		return true;
	}

    @Override
    public String serialized() {
        StringBuilder sb = new StringBuilder();
        //tableau cards
        Vector<CardPile> vec = new Vector<CardPile>(tableauPiles);

        Collections.sort(vec, new Comparator<CardPile>(){
            @Override
            public int compare(CardPile pileA, CardPile pileB) {
                if (pileA.firstElement() == null)//null > others
                    return 1;
                else if (pileB.firstElement() == null)
                    return -1;
                else
                    return pileA.firstElement().getCardId() - pileB.firstElement().getCardId();
            }
        });

        for (CardPile pile : vec)
        {
            for (Card c : pile)
                sb.append(isCover(c) ? (char)(c.getCardId() + SIMPLE_COVER_OFFSET) : (char)c.getCardId());
            sb.append(SIMPLE_STRING_EOP);
        }
        //waste cards
        for (Card c : wastePiles.get(0))
            sb.append(isCover(c) ? (char)(c.getCardId() + SIMPLE_COVER_OFFSET) : (char)c.getCardId());
        sb.append(SIMPLE_STRING_EOP);
        //stock cards
        for (Card c : stockPiles.get(0))
            sb.append(isCover(c) ? (char)(c.getCardId() + SIMPLE_COVER_OFFSET) : (char)c.getCardId());
        //len = 52 cards + 8 EOP
        return sb.toString();
    }
    
    @Override
    public boolean canComplete()
    {
        return KlondikeRule.canAutoComplete(this);
    }

    @Override
    public void loadFromSerialized(String inputstr) {
        boolean[] havecard = new boolean[getNumberOfCards()];

        //create empty piles
        setTableauPiles(new Vector <CardPile > ());
        setWastePiles(new Vector <CardPile > ());
        setStockPiles(new Vector <CardPile > ());
        setFoundationPiles(new Vector <CardPile > ());

        int index = 0;
        CardPile pile = createPile(index);

        for (int i = 0; i < inputstr.length(); ++i)
        {
            char ch = inputstr.charAt(i);
            if (ch == SIMPLE_STRING_EOP)
            {
                ++index;
                pile = createPile(index);
            }
            else
            {
                // The remainder gives the id and the comparison gives the cover flag, which holds
                // only while every id is below SIMPLE_COVER_OFFSET.
                int card = ch % SIMPLE_COVER_OFFSET;
                pile.add(cards[card]);
                setCover(cards[card], ch >= SIMPLE_COVER_OFFSET);
                havecard[card] = true;
            }
        }

        // Stock was index 8, so this makes index 9, the first foundation.
        ++index;
        //distribute foundation cards
        for (int i=0; i<getNumberOfFoundations(); ++i)
        {
            pile = createPile(index);
            for (int j=0; j<getNumberOfCardsPerSuit(); ++j)
            {
                // Suit i owns ids i*13 to i*13+12, and each one absent from the string goes into
                // foundation i, face up and in ascending id order. Example: if only ids 0 and 1
                // are missing, foundation 0 gets cards[0] then cards[1], and the other foundations
                // stay empty.
                int cardIndex = i * getNumberOfCardsPerSuit() + j;
                if (!havecard[cardIndex])
                {
                    pile.add(cards[cardIndex]);
                    setCover(cards[cardIndex], false);
                }
            }
            ++index;
        }
    }

    @Override
    public void generateNewGame(List<Integer> seq)
    {
        super.generateNewGame(seq);
        //distribute tableau cards
        int index = 0;
        Card c = null;
        // Row i puts one card on each pile j from i up, and only the card on pile i is face up. So
        // pile j ends with j+1 cards and only its top card shows. Example: seq entries 0 to 6 go
        // to piles 0 to 6 with pile 0 face up, then entries 7 to 12 go to piles 1 to 6 with pile 1
        // face up.
        for (int i=0; i<getPiles(SlotType.Tableau).size(); ++i)
        {
            for (int j=i; j<getPiles(SlotType.Tableau).size(); ++j)
            {
                c = cards[seq.get(index)];
                setCover(c, j != i);
                getPile(SlotType.Tableau, j).add(c);
                ++index;
            }
        }
        // The seven rows take 28 entries, and every remaining entry goes face down onto the stock.
        int count = seq.size() - index;
        for (int i=0; i<count; ++i)
        {
            c = cards[seq.get(index)];
            setCover(c, true);
            getPile(SlotType.Stock).add(c);
            ++index;
        }
    }

    /**
     * Maps a running pile index to a pile kind and adds the new pile to that kind's vector. 0 to 6
     * is tableau, 7 waste, 8 stock and anything higher foundation.
     */
    private CardPile createPile(int index)
    {
        CardPile pile = null;
        if (index < 7)
        {
            pile = new CardPile(SlotType.Tableau, this);
            tableauPiles.add(pile);
        }
        else if (index < 8)
        {
            pile = new CardPile(SlotType.Waste, this);
            wastePiles.add(pile);
        }
        else if (index < 9)
        {
            pile = new CardPile(SlotType.Stock, this);
            stockPiles.add(pile);
        }
        else
        {
            pile = new CardPile(SlotType.Foundation, this);
            foundationPiles.add(pile);
        }

        return pile;
    }

    @Override
    protected String getGameModeString() {
        return "Klondike";
    }

    @Override
    public List<Step> getAllStep()
    {
        return KlondikeHint.getAllStep(this, SettingManager.getInstance().getDrawCardCount());
    }

    @Override
    public Step parserBfsHint(Step step)
    {
        if (step.getAction() == Step.Action.Move)
        {
            MoveStep ms = (MoveStep) step;
            GameTable currentTable = newEmptyTable();
            currentTable.loadFromSerialized(serialized());
            int cardIndexFrom = ms.getCardIndexFrom();
            int cardId = ms.getCardId();
            CardPile fromPile = getPileByCard(getCardByCardId(cardId));
            SlotType fromType = fromPile.getSlotType();
            int fromIndex = getPileIndex(fromPile);
            CardPile toPile = currentTable.getPile(ms.getSlotTypeTo(), ms.getPileIndexTo());
            Card toCard = toPile.lastElement();
            SlotType toType = toPile.getSlotType();
            int toIndex = 0;

            // An empty target has no card to look up, so the first empty foundation is taken, or
            // for any other kind the first empty tableau. toIndex stays 0 if none is empty.
            if (toCard == null)
            {
                if (toType == SlotType.Foundation)
                {
                    for (CardPile pile : getPiles(SlotType.Foundation))
                    {
                        toCard = pile.lastElement();
                        if (toCard == null)
                        {
                            toIndex = getPileIndex(pile);
                            break;
                        }
                    }
                }
                else
                {
                    for (CardPile pile : getPiles(SlotType.Tableau))
                    {
                        toCard = pile.lastElement();
                        if (toCard == null)
                        {
                            toIndex = getPileIndex(pile);
                            break;
                        }
                    }
                }
            }
            else
            {
                Card lastCard = toCard;
                CardPile pile = getPileByCard(getCardByCardId(lastCard.getCardId()));
                toIndex = getPileIndex(pile);
            }

            return new MoveStep(cardId, fromType, fromIndex, cardIndexFrom, toType, toIndex);
        }
        else
            return StepFactory.createStepFromJson(step.toJson().toString());
    }

    @Override
    public Iterable<CardInfo> getAllCardIterable()
    {
        // Cards are visited in the order stock, waste, tableau, foundation, and
        // collectRevivableCards and revive depend on that order.
        return IterateTools.mergeIterables(getStockIterable(), getWasteIterable(), getTableauIterable(), getFoundationIterable());
    }

    @Override
    public void temporarySave()
    {
        super.temporarySave();

        //tableau
        for (int i=0; i<getNumberOfTableaus(); ++i)
        {
            CardPile pile = tableauPiles.get(i);

            int j=0;
            for (; j<pile.size(); ++j)
            {
                Card card = pile.get(j);
                UserDefaults.putInt(i +":"+ j +"tableau", card.getCardId());
            }

            UserDefaults.putInt(i +":"+ j +"tableau", -1);
        }

        //foundation
        for (int i=0; i<getNumberOfFoundations(); ++i)
        {
            CardPile pile = foundationPiles.get(i);
            int j = 0;
            for (; j<pile.size(); ++j)
            {
                Card card = pile.get(j);
                UserDefaults.putInt(i +":"+ j +"foundation", card.getCardId());
            }

            UserDefaults.putInt(i +":"+ j +"foundation", -1);
        }

        //waste
        {
            CardPile pile = wastePiles.get(0);
            int j = 0;
            for (; j<pile.size(); ++j)
            {
                Card card = pile.get(j);
                UserDefaults.putInt(j +"waste", card.getCardId());
            }

            UserDefaults.putInt(j +"waste", -1);
        }

        //stock
        {
            CardPile pile = stockPiles.get(0);
            int j = 0;
            for (; j<pile.size(); ++j)
            {
                Card card = pile.get(j);
                UserDefaults.putInt(j +"stock", card.getCardId());
            }

            UserDefaults.putInt(j +"stock", -1);
        }

        // Cover state is stored per card id, not per position, so it stays valid however the piles
        // are rebuilt.
        for (CardInfo cardInfo : getAllCardIterable())
            UserDefaults.putBoolean(cardInfo.getCard().getCardId() + "tempCover", isCover(cardInfo.getCard()));

        UserDefaults.putLong("seedTemp", currentSeed);
        UserDefaults.synchronize();
    }

    @Override
    public void temporaryLoad()
    {
        super.temporaryLoad();

        Vector<CardPile> tableau = new Vector<CardPile>();
        for (int i = 0; i < getNumberOfTableaus(); ++i)
        {
            CardPile pile = new CardPile(SlotType.Tableau, this);

            Vector <Card > vec = new Vector <Card >();
            int j = 0;
            int cardId = UserDefaults.getInt(i +":" + j + "tableau");
            while (cardId != -1)
            {
                Card c = cards[cardId];
                vec.add(c);
                ++j;
                cardId = UserDefaults.getInt(i +":" + j + "tableau");
            }

            pile.setCards(vec);

            tableau.add(pile);
        }

        Vector<CardPile> foundation = new Vector<CardPile>();
        for (int i=0; i<getNumberOfFoundations(); ++i)
        {
            CardPile pile =new CardPile(SlotType.Foundation, this);

            Vector <Card > vec = new Vector <Card >();
            int j=0;
            int cardId = UserDefaults.getInt(i + ":" + j + "foundation");
            while (cardId != -1)
            {
                Card c = cards[cardId];
                vec.add(c);
                ++j;
                cardId = UserDefaults.getInt(i + ":" + j + "foundation");
            }

            pile.setCards(vec);

            foundation.add(pile);
        }

        Vector<CardPile> waste = new Vector<CardPile>();
        {
            CardPile pile = new CardPile(SlotType.Waste, this);
            waste.add(pile);
            Vector <Card > vec = new Vector <Card >();
            int j = 0;
            int cardId = UserDefaults.getInt(j + "waste");
            while (cardId != -1)
            {
                Card c = cards[cardId];
                vec.add(c);
                ++j;
                cardId = UserDefaults.getInt(j + "waste");
            }
            pile.setCards(vec);
        }

        Vector<CardPile> stock = new Vector<CardPile>();
        {
            CardPile pile = new CardPile(SlotType.Stock, this);
            stock.add(pile);

            Vector <Card > vec = new Vector <Card >();
            int j = 0;
            int cardId = UserDefaults.getInt(j + "stock");
            while (cardId != -1)
            {
                Card c = cards[cardId];
                vec.add(c);
                ++j;
                cardId = UserDefaults.getInt(j + "stock");
            }

            pile.setCards(vec);
        }

        setTableauPiles(tableau);
        setFoundationPiles(foundation);
        setWastePiles(waste);
        setStockPiles(stock);

        // The map is cleared first, so no cover flag left from the current table outlives the
        // restore.
        cardCover.clear();

        for (Card c : getAllCards())
        {
            setCover(c, UserDefaults.getBoolean(c.getCardId() + "tempCover"));
        }

        setCurrentSeed(UserDefaults.getLong("seedTemp"));

        UserDefaults.synchronize();
    }

    @Override
    public void apply(Step step)
    {
        if (step.getAction() == Step.Action.Move)
        {
            MoveStep moveStep = (MoveStep) step;
            Card card = getCardByCardId(moveStep.getCardId());
            CardPile pile = getPile(moveStep.getSlotTypeTo(), moveStep.getPileIndexTo());
            moveCard(card, pile);

            pile = getPile(moveStep.getSlotTypeFrom(), moveStep.getPileIndexFrom());
            if (checkNeedUncover(pile))
                uncoverLastCard(pile);
        }
        else if (step.getAction() == Step.Action.Draw)
            drawCard(SettingManager.getInstance().getDrawCardCount());
        else if (step.getAction() == Step.Action.Recycle)
            recycle();
    }

    /**
     * Returns null for SlotType.None or for a card index outside the pile, including -1, which
     * ifLastCardWillBeUncovered relies on.
     */
    public Card getCard(SlotInfo slotInfo)
    {
        if (slotInfo.getSlotType() == SlotType.None)
            return null;

        List cards = getPile(slotInfo.getSlotType(), slotInfo.getPileIndex());

        if (slotInfo.getCardIndex() >= cards.size() || slotInfo.getCardIndex() < 0)
            return null;

        return (Card)cards.get(slotInfo.getCardIndex());
    }

    public void tryDrawCard(int count)
    {
        if (canDrawCard())
            drawCard(count);
    }

    public int drawCard(int n)
    {
        CardPile stock = stockPiles.get(0);
        CardPile waste = wastePiles.get(0);

        int drawCount = n <= stock.size() ? n : stock.size();
        int cardIndexFrom = n <= stock.size() ? stock.size() - n : 0;

        uncoverFrom(stock, cardIndexFrom);

        moveTailReversed(stock, cardIndexFrom, waste);

        return drawCount;
    }

    public boolean canDrawCard()
    {
        return stockPiles.get(0).size() != 0;
    }

    @Override
    public boolean canRevive()
    {
        if(stockPiles.get(0).size() == 0 && wastePiles.get(0).size() == 0)
        {
            Log.d("Can't Revive","No card in Stock and Waste\n" + toLog());
            return false;
        }

        List <Card > cards = collectRevivableCards();

        if (cards.size() < 2)
        {
            Log.d("Can't Revive","Remain only one card:\n" + toLog());
            return false;
        }

        KlondikeCustomizeSetting.DrawNumberOption drawSetting = SettingManager.getInstance().getDrawNumberOption();
        if (drawSetting == KlondikeCustomizeSetting.DrawNumberOption.One)
        {
            if (!hasCoverInTableau())
            {
                Log.d("Can't Revive","Remain no cover card in Tableau when draw one:\n" + toLog());
                return false;
            }
        }

        boolean hasStep = false;
        for (Card c : cards)
            if (KlondikeHint.stockCardHasMove(this, c))
                hasStep = true;
        
        if(hasStep == false)
            Log.d("Can't Revive","No step after revive:\n" + toLog());
            
        return hasStep;
    }

    @Override
    public Pair<List<Card>, List<Card>> revive()
    {
        if (!canRevive())
        {
            KaErrorLog.getSharedInstance().logError("revive when can't revive: ", DebugTool.getCallStackString(Thread.currentThread().getStackTrace()) + "\n\n" + toLog());
            DebugTool.assertion("revive when can't revive: Klondike");
        }

        // Recycling first turns the waste face down into the stock, so the covered-card pass below
        // collects those cards.
        recycle();

        List<Card> cards = collectRevivableCards();

        List <Integer > movableCards = new Vector <Integer >();
        List <Integer > immovable = new Vector <Integer >();

        boolean enableLimitMovableCards = ConfigManager.getInstance().getBooleanConfig("enableFeatures", "klondikeBetterRevive", "value");
        // Without the klondikeBetterRevive feature only one card with a move is set aside, and
        // with it the configured count is used. Every other collected card goes to the shuffled
        // list.
        int maxMovableCardsCount = 1;
        if (enableLimitMovableCards)
            maxMovableCardsCount = ConfigManager.getInstance().getIntConfig("GameConfig", "klondikeReviveMovableCards", "value");

        for (Card c : cards)
        {
            if (movableCards.size() < maxMovableCardsCount && KlondikeHint.stockCardHasMove(this, c))//make at least one move
            	movableCards.add(c.getCardId());
            else
            	immovable.add(c.getCardId());
        }

        List <Integer > sequence = new Vector <Integer >();
        if (enableLimitMovableCards)
        {
            Random random = new Random();
            while (immovable.size() > 0)
            {
                int r = random.nextInt(immovable.size());
                sequence.add(immovable.get(r));
                immovable.remove(r);
            }

            // The set-aside ids are inserted after the shuffled ones so that they fill the last
            // stock positions in collection order. Example: 10 stock cards and 2 set-aside ids
            // give offset 8, so they take sequence slots 8 and 9. An offset out of range falls
            // back to 0.
            int offset = stockPiles.get(0).size() - movableCards.size();

            if (offset < 0 || offset > sequence.size())
                offset = 0;

            sequence.addAll(offset, movableCards);
            movableCards.clear();
        }
        else
        {
            // Without the feature the set-aside ids take the first slots, and the shuffled ids
            // follow.
            while (movableCards.size() > 0)
            {
                sequence.add(movableCards.get(0));
                movableCards.remove(0);
            }
            Random random = new Random();
            while (immovable.size() > 0)
            {
                int r = random.nextInt(immovable.size());
                sequence.add(immovable.get(r));
                immovable.remove(r);
            }
        }

        // The Card objects stay where they are but take on new ids, so each collected position now
        // shows a different card. Each one is also put into the cards array under its new id so
        // that lookups by id keep working.
        for (int i=0; i<sequence.size(); ++i)
        {
            this.cards[sequence.get(i)] = cards.get(i);
            cards.get(i).setCardId(sequence.get(i));
        }

        return this.getDistributeCardSequence();
    }

    @Override
    public void undo(Step step)
    {
        switch (step.getAction())
        {
            case Move:
                undoMove((MoveStep) step);
                break;

            case Draw:
                undoDraw((DrawStep) step);
                break;

            case Recycle:
                undoRecycle();
                break;

            case Turnover:
                undoTurnover((TurnoverStep) step);
                break;

            default:
                break;
        }
    }
    
	private void undoTurnover(TurnoverStep step)
	{
		Card card = getCardByCardId(step.getCardId());
		setCover(card, true);
	}
	
	/**
	 * The card's index in its current pile is passed to moveCards, which returns the cards from
	 * that index to the source pile. A source pile that cannot be found leaves the table as it is.
	 */
	private void undoMove(MoveStep step)
	{
		Card card = getCardByCardId(step.getCardId());
		CardPile pileFrom = getPile(step.getSlotTypeFrom(), step.getPileIndexFrom());
		
		List pileTo = getPileByCard(card);
		if (pileFrom == null)
			return;
		
		int index = pileTo.indexOf(card);
		moveCards(pileTo, index, pileFrom);
	}

	/**
	 * Undoes drawCard: the last drawn-count waste cards, or all of them if fewer, are turned face
	 * down and moved back reversed. Example: after the draw above the waste ends 4,3,2, and undo
	 * restores stock order 2,3,4.
	 */
	private void undoDraw(DrawStep step)
	{
		List wastePile = wastePiles.get(0);
		List stockPile = stockPiles.get(0);

        int indexBegin = step.getDrawCardCount() <= wastePile.size() ? wastePile.size() - step.getDrawCardCount() : 0;
        coverFrom(wastePile, indexBegin);
        moveTailReversed(wastePile, indexBegin, stockPile);
	}
	
	/**
	 * Undoes recycle by turning the whole stock face up and moving it back reversed onto the
	 * waste.
	 */
	private void undoRecycle()
	{
		List stockPile = stockPiles.get(0);
		List wastePile = wastePiles.get(0);
		uncoverFrom(stockPile, 0);

        moveTailReversed(stockPile, 0, wastePile);
	}

	/**
	 * Turns the whole waste face down and moves it onto the stock in reverse, so a later draw
	 * gives the cards in their first order. Only the table of the current game counts recycles, so
	 * cloned tables used for hints leave the recorder alone.
	 */
	public void recycle()
	{
		List<Card> wastePile = wastePiles.get(0);
		List stockPile = stockPiles.get(0);
		
		coverFrom(wastePile, 0);

        moveTailReversed(wastePile, 0, stockPile);
		
		if (GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable() == this)
			GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().recycleCount();
	}

    //klondike specific
    public boolean isLastCard(Card card)
    {
        CardPile pile = getPileByCard(card);

        return pile.lastElement() == card;
    }

    @Override
    public boolean ifLastCardWillBeUncovered(Card card)
    {
        CardInfo cardInfo = getCardInfo(card);
        SlotInfo slotInfo = new SlotInfo(cardInfo.getSlotType(), cardInfo.getPileIndex(), cardInfo.getCardIndex() - 1);
        Card lastCard = getCard(slotInfo);
        return lastCard != null && isCover(lastCard);
    }

    private List <Card > collectRevivableCards()
    {
        List <Card > cards = new Vector <Card >();
        {
            Iterable<CardInfo> iterable = getWasteIterable();
            for (CardInfo cardInfo : iterable)
                cards.add(cardInfo.getCard());
        }
        {
            Iterable<CardInfo> iterable = getAllCardIterable();
            for (CardInfo cardInfo : iterable)
                if (isCover(cardInfo.getCard()))
                    cards.add(cardInfo.getCard());
        }

        return cards;
    }

    @Override
    public int getEstimateGoalDistance()
    {
        int dis = 52;
        {
            Iterable<CardInfo> iterable = getTableauIterable();
            for (CardInfo cardInfo : iterable)
            {
                if (isCover(cardInfo.getCard()))
                    ++dis;
                isCover(cardInfo.getCard());
            }
        }

        List<CardPile> foundations = getPiles(SlotType.Foundation);
        int sum = 0;
        {
            for (CardPile foundation : foundations)
                sum += foundation.size();
        }
        dis = dis - sum;

        return dis;
    }
	
	@Override
	public KlondikeGameTable cloneTable() {
		return new KlondikeGameTable(this);
	}

	@Override
	public GameTable newEmptyTable() {
		return new KlondikeGameTable();
	}
}
