game data
