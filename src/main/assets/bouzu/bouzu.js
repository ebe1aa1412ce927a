/*
 * Bouzu mekuri, the game shared by xperia-game.html and xperia-game_en.html. The page defines
 * WORDS; BouzuActivity calls newGame() and setCardDisplayMsec(), and the game answers through
 * JSConnection.
 */
var MAN = 'man', PRINCESS = 'princess', MONK = 'monk';
/** ids of SoundService's effects: SE_ERROR, SE_DRAW, SE_HIME, SE_BOUZU */
var SOUND = { refused: '0', man: '1', princess: '2', monk: '3' };

var mode = 0, pile = [], counts = [0, 0], field = 0, turn = 0;
var lastCard = null, shown = false, running = false, timer = null, displayMsec = 3000;

/** mode 0: against the CPU (it plays as the second player), 1: two players */
function newGame(newMode, cards) {
	clearTimeout(timer);
	mode = newMode;
	// the proportions of a 100-card set, at least one of each kind
	var monks = Math.max(1, Math.round(cards * 12 / 100));
	var princesses = Math.max(1, Math.round(cards * 21 / 100));
	pile = [];
	for (var i = 0; i < cards; i++) {
		pile.push(i < monks ? MONK : (i < monks + princesses ? PRINCESS : MAN));
	}
	for (var j = pile.length - 1; j > 0; j--) {
		var k = Math.floor(Math.random() * (j + 1));
		var t = pile[j]; pile[j] = pile[k]; pile[k] = t;
	}
	counts = [0, 0]; field = 0; turn = 0;
	lastCard = null; shown = false; running = true;
	render();
}

function setCardDisplayMsec(msec) {
	displayMsec = msec;
}

/** a tap on the pile */
function tapPile() {
	if (!running || shown || (mode == 0 && turn == 1)) {
		JSConnection.SoundEffectAndroid(SOUND.refused);
		return;
	}
	drawCard();
}

function drawCard() {
	var card = pile.pop();
	if (card == MAN) {
		counts[turn]++;
	} else if (card == MONK) {
		field += counts[turn] + 1;
		counts[turn] = 0;
	} else {
		counts[turn] += field + 1;
		field = 0;
	}
	JSConnection.SoundEffectAndroid(SOUND[card]);
	lastCard = card;
	shown = true;
	render();
	timer = setTimeout(nextTurn, displayMsec);
}

function nextTurn() {
	shown = false;
	if (pile.length == 0) {
		running = false;
		render();
		JSConnection.RestartAndroid(WORDS.players[0] + ',' + counts[0] + ',' + WORDS.players[1] + ',' + counts[1]);
		return;
	}
	turn = 1 - turn;
	render();
	if (mode == 0 && turn == 1) {
		drawCard();
	}
}

function label(player) {
	return (mode == 0 && player == 1) ? WORDS.cpu : WORDS.players[player];
}

function show(id, text) {
	document.getElementById(id).innerHTML = text;
}

function render() {
	show('turn', running ? label(turn) + WORDS.turn : WORDS.end);
	show('player1', label(0) + ': ' + counts[0]);
	show('player2', label(1) + ': ' + counts[1]);
	show('field', WORDS.field + ': ' + field);
	show('left', WORDS.left + ': ' + pile.length);
	var card = document.getElementById('card');
	card.className = 'card ' + (lastCard || 'none');
	card.innerHTML = lastCard ? WORDS[lastCard] : '';
}
