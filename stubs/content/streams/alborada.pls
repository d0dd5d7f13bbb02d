[playlist]
NumberOfEntries=2
File1=http://localhost:8089/streams/alborada.mp3
Title1=Radio Alborada
Length=-1
File2=http://localhost:8089/streams/alborada_aac.mp3
Title2=Radio Alborada AAC
Length2=-1
Version=2
