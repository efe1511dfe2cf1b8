// Stand-in game script: reports the game data through the SDK's JS bridge when played.
document.addEventListener('click', function () { if (window.GameJs) GameJs.setGameData(JSON.stringify({score: 1})); });
